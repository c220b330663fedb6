package de.privatra.common.client;

/**
 * Resource-Controller eines Clients; der LifeCycleManager legt ihn in den Anwendungskontext.
 */
public class BaseResourceController {
}
