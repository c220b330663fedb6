/*
 * Wraps a JFace MessageDialog so that every question shows the localized yes and no labels from
 * DialogMessages, in that order.
 */
package de.privatra.application.e4.dialog;

import de.privatra.application.e4.l10n.DialogMessages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Meldungsdialog mit den Buttonbeschriftungen aus {@link DialogMessages}.
 */
public class BaseMessageDialog {

    private final Shell parentShell;

    /**
     * @param parentShell Shell, über der der Dialog geöffnet wird
     */
    public BaseMessageDialog(Shell parentShell) {
        this.parentShell = parentShell;
    }

    /**
     * Stellt eine Ja/Nein-Frage.
     * 
     * @param title Überschrift des Dialogs
     * @param message Frage
     * @return true, wenn der Benutzer mit Ja antwortet
     */
    public boolean openQuestion(String title, String message) {
        // The trailing 0 makes the yes button, at index 0, the default button.
        MessageDialog dialog = new MessageDialog(parentShell, title, null, message, MessageDialog.QUESTION, 0,
                DialogMessages.yesLabel, DialogMessages.noLabel);
        // open() blocks until the dialog closes and returns the index of the pressed button, so
        // only yes (0) gives true, while no (1) or any other way of closing gives false.
        return dialog.open() == 0;
    }
}
