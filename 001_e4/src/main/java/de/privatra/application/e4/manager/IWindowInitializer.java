package de.privatra.application.e4.manager;

import org.eclipse.e4.ui.model.application.ui.basic.MWindow;

/**
 * Dieses Interface wird von allen Classen implementiert, die zum Vorbereiten
 * eines e4-Anwendungsfensters benoetigt werden.
 *
 * Es wird verwendet, damit bei Anwendung der OSGI-Philosophie abhÃ¤ngig von
 * verschiedenen Extensions verschiedene Initializer in einer Anwendung 
 * einhÃ¤ngbar sind.
 * 
 * Auch sind Setup-Aufgaben erforderlich, die asynchron ablaufen mÃ¼ssen,
 * und daher nicht im Lifecycle abgewickelt werden kÃ¶nnen. 
 * 
 */
public interface IWindowInitializer {

    /**
     * Diese Methode wird aufgerufen, bevor das Main-Window angezeigt wird,
     * jedoch erst, nachdem alle Stati, wie Spruch, aktive Perspektive,
     * Eigenschaften des Hauptfensters gesetzt sind.
     * 
     * @param mWindow das ModelWindow
     */
    public void setup(MWindow mWindow);

}
