/*
 * Fallback session whose invalidate does nothing, so callers can always invalidate without
 * checking what was registered.
 */
package de.privatra.common.manager;

import de.privatra.common.client.IClientSession;

/**
 * Sitzung, wenn keine über 'de.privatra.clientsession' registriert ist.
 * 
 * Sie hält keinen Zustand, daher gibt es beim Beenden nichts aufzuräumen.
 */
public class StaticClientSession implements IClientSession {

    @Override
    public void invalidate() {
    }
}
