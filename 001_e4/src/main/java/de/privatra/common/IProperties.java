package de.privatra.common;

/**
 * Liefert Konfigurationswerte zu einem Schlüssel.
 */
public interface IProperties {

    /**
     * @param key Schlüssel des Werts
     * @return Wert zum Schlüssel, null wenn er fehlt
     */
    Object getValue(String key);
}
