package de.privatra.common.manager;

/**
 * Autorisierung, wenn keine über 'de.privatra.authorization' registriert ist.
 */
public class EmptyAuthorization implements IAuthorize {
}
