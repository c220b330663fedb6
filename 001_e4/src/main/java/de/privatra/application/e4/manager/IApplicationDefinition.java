/*
 * Declares the contract through which an application definition supplies its full name and a
 * default configuration value for a given property key.
 */
package de.privatra.application.e4.manager;

/**
 * Erlaubt es Anwendungsparametern Ã¼ber die Applications.Definition Extension-Point zu vergeben. 
 *
 */
public interface IApplicationDefinition {
    public String getFullName();
    
    /**
     * Liefert zu einer Property den korrespondierenden Eintrag für die 
     * Default-Konfiguration der Anwendung zurück
     * 
     * @param property Property des Eintrags
     * @return Liefert die Defaultkonfiguration zurück
     */
    public String getApplicationDefault(String property);
}
