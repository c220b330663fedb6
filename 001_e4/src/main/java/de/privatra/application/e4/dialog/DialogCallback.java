package de.privatra.application.e4.dialog;

/**
 * Callback-Interface für Dialoge. 
 *
 */
public interface DialogCallback {
    
    /**
     * Ruft den Callback auf. Dies geschieht wenn ein Dialog geschlossen wird.
     * 
     * @param dialogResult Ergebnis des Dialogs
     */
    public void dialogClosed(int dialogResult);
}
