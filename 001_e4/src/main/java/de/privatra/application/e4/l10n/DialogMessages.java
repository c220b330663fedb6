/*
 * Holds localized dialog button labels and dialog titles as static strings that Eclipse NLS fills
 * in once, when the class is first loaded.
 */
package de.privatra.application.e4.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Nachrichten für allgemeine Dialoge wie Buttonbeschriftungen
 *
 */
public class DialogMessages extends NLS {

    private static final String BUNDLE_NAME = "de.privatra.application.e4.l10n.DialogMessages";

    /**
     * Beschriftung OK Button
     */
    public static String okLabel;
    
    /**
     * Beschriftung Cancel Button
     */
    public static String cancelLabel;
    
    /**
     * Beschriftung Yes Button
     */
    public static String yesLabel;
    
    /**
     * Beschriftung No Button
     */
    public static String noLabel;
    
    /**
     * Dialog Überschrift Error
     */
    public static String error;
    
    /**
     * Dialog Überschrift Warning
     */
    public static String warning;
    
    /**
     * Dialog Überschrift Info
     */
    public static String info;
    
    /**
     * Dialog Überschrift Question
     */
    public static String question;
    
    
    static {
        // Each public static String field gets the value of the key with the same name from the
        // DialogMessages properties for the current locale, so renaming a field also means
        // renaming its key.
        NLS.initializeMessages(BUNDLE_NAME, DialogMessages.class);
    }
}
