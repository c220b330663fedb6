package de.privatra.common.client;

/**
 * Sitzung eines Clients.
 */
public interface IClientSession {

    /**
     * Beendet die Sitzung, etwa beim Abmelden.
     */
    void invalidate();
}
