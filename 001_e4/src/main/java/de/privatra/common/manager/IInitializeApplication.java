package de.privatra.common.manager;

import org.eclipse.equinox.app.IApplicationContext;

/**
 * Initialisierung der Anwendung, registriert über den Extension-Point 'de.privatra.appinitializer'.
 */
public interface IInitializeApplication {

    /**
     * Wird beim Start der Anwendung nach der Injektion aufgerufen.
     * 
     * @param appContext Kontext der Anwendung
     * @throws Exception bricht den Start der Anwendung ab
     */
    void initialize(IApplicationContext appContext) throws Exception;
}
