package de.privatra.common.manager;

/**
 * Autorisierung eines Clients, registriert über den Extension-Point 'de.privatra.authorization'.
 */
public interface IAuthorize {
}
