/*
 * Eclipse 4 lifecycle hook that fills the application context right after the context is created.
 * It puts a client session, a resource controller, an authorization object and a perspective
 * controller into the context. The session and the authorization come from extension-point
 * contributions, with built-in defaults as fallback. It then creates every contributed application
 * initializer, injects it from the same context and runs it, so initializers can depend on the
 * objects registered before them.
 */
package de.privatra.application.e4.manager;

import de.privatra.common.client.BaseResourceController;
import de.privatra.common.client.IClientSession;
import de.privatra.common.manager.EmptyAuthorization;
import de.privatra.common.manager.IAuthorize;
import de.privatra.common.manager.IInitializeApplication;
import de.privatra.common.manager.StaticClientSession;

import javax.inject.Inject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.equinox.app.IApplicationContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager für den eclipse Life Cycle.
 * 
 * Initialisert alle gängigen Instanzen und ruft weitere, über den 
 * 'de.privatra.appinitializer' Extension-Point angemeldete, IInitializeApplication Implementierungen auf.
 */
public class LifeCycleManager {
    
    private static final Logger LOG = LoggerFactory.getLogger(LifeCycleManager.class);
    
    /**
     * Injected before postContextCreate runs; every lookup below reads extension contributions
     * from it.
     */
    @Inject
    private IExtensionRegistry registry;
    
    /**
     * Registration order matters. PerspectiveController is built with make, which injects from the
     * context. The initializers run last so that they can be injected with all four objects set
     * here.
     */
    @PostContextCreate
    public void postContextCreate(IEclipseContext context, IApplicationContext appContext) {
        LOG.info("PostContextCreate: Initialisiere LifeCycleManager");
        context.set(IClientSession.class, getClientSessionInstance(context));
        context.set(BaseResourceController.class, getResourceControllerInstance());
        context.set(IAuthorize.class, getIAuthorize(context));
        context.set(IPerspectiveController.class, ContextInjectionFactory.make(PerspectiveController.class, context));
    
        // Appinitializer
        callApplicationInitializers(context, appContext);
    }

    /**
     * Erzeugt alle über den Extensionpoint 'de.privatra.appinitializer' registrierten ApplicationInitializer
     * 
     * @param context EclipseContext
     */
    private void callApplicationInitializers(IEclipseContext context, IApplicationContext appContext){
        // Initializers run in the order in which the registry returns the contributions.
        for (IConfigurationElement ice : registry.getConfigurationElementsFor("de.privatra.appinitializer")) {
            try {
                LOG.info("Initialisiere '{}'...", ice.getAttribute("class"));
                IInitializeApplication iia = (IInitializeApplication) ice.createExecutableExtension("class");
                // Fields are injected after construction and before initialize, so an initializer
                // can use its injected members inside initialize.
                ContextInjectionFactory.inject(iia, context);
                iia.initialize(appContext);
            } catch (Exception e) {
                LOG.error("Fehler beim Aufruf eines Initializers.", e);
                // Any failure, including a checked exception from initialize, stops the loop and
                // aborts the lifecycle, so initializers after the failing one never run.
                throw new RuntimeException("Fehler beim Aufruf eines Initializers.", e);
            }
        }
    }
    
    /**
     * Liefert eine Instanz des @{IAuthorize} Objekts.
     * 
     * Ist eine konkrete Implementierung via "de.privatra.authorization" registriert wird diese
     * genutzt. Ist keine Implementierung registriert wird ein {@link EmptyAuthorization} 
     * erzeugt.
     * 
     * Der Aufruf einer registrierten Implementierung wird bei der ersten fehlerfreien Instanziierung 
     * abgebrochen.
     * 
     * @param context Der EclipseContext
     * @return Die Authorisierung zum Client
     */
    private IAuthorize getIAuthorize(IEclipseContext context) {
        // The first contribution that can be created wins. A CoreException is logged and the next
        // contribution is tried, while other exceptions, such as a failed cast, propagate.
        for (IConfigurationElement ice : registry.getConfigurationElementsFor("de.privatra.authorization")) {
            try {
                IAuthorize newAuth = (IAuthorize) ice.createExecutableExtension("class");
                ContextInjectionFactory.inject(newAuth, context);
                return newAuth;
            } catch (CoreException e) {
                LOG.error("Konnte Authorization nicht erzeugen.",e);
            }
        }
        // Reached when there is no contribution or when every contribution failed with a
        // CoreException.
        return new EmptyAuthorization();
    }
    
    /**
     * Erzeugt eine neue Instanz des Resource-Controllers.
     * 
     * @return Liefert den zugehörigen Resource-Controller für den Client
     */
    private BaseResourceController getResourceControllerInstance() {
        // Creates a fresh controller directly, without context injection.
        return new BaseResourceController();
    }

    /**
     * Liefert eine Instanz des @{IClientSession} Objekts.
     * 
     * Ist eine konkrete Implementierung via "de.privatra.clientsession" registriert wird diese
     * genutzt. Ist keine Implementierung registriert wird ein {@link StaticClientSession} 
     * erzeugt.
     * 
     * Der Aufruf einer registrierten Implementierung wird bei der ersten fehlerfreien Instanziierung 
     * abgebrochen.
     * 
     * @param context Der EclipseContext
     * @return Die Sessiondaten zum Client
     */
    private IClientSession getClientSessionInstance(IEclipseContext context) {
        for (IConfigurationElement ice : registry.getConfigurationElementsFor("de.privatra.clientsession")) {
            try {
                // Unlike the other extension points, this one reads the implementation class from
                // the controller attribute, not from class.
                IClientSession session = (IClientSession) ice.createExecutableExtension("controller");
                ContextInjectionFactory.inject(session, context);
                return session;
            } catch (CoreException e) {
                LOG.error("Konnte Session nicht erzeugen.",e);
            }
        }
        return new StaticClientSession();
    }
}
