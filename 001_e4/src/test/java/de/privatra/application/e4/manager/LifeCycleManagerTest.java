/*
 * Runs LifeCycleManager the way the e4 workbench does. A fresh extension registry receives the
 * module's plugin.xml plus the extensions of the test. The manager is then created by injection,
 * and its @PostContextCreate method is invoked on the shared context. Each test afterwards reads
 * from that context which implementation was put in for the session, the resource controller, the
 * authorization and the perspective controller.
 */
package de.privatra.application.e4.manager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;

import de.privatra.application.e4.l10n.FixedLocaleInitializer;
import de.privatra.common.client.BaseResourceController;
import de.privatra.common.client.IClientSession;
import de.privatra.common.manager.EmptyAuthorization;
import de.privatra.common.manager.IAuthorize;
import de.privatra.common.manager.IInitializeApplication;
import de.privatra.common.manager.StaticClientSession;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectionException;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.jupiter.api.Test;

class LifeCycleManagerTest {

    /**
     * Registered by class name through extension(...), where getName yields the nested binary name
     * with '$'.
     */
    public static class TestSession implements IClientSession {
        @Override
        public void invalidate() {
        }
    }

    public static class TestAuthorization implements IAuthorize {
    }

    public static class FailingInitializer implements IInitializeApplication {
        @Override
        public void initialize(IApplicationContext appContext) throws Exception {
            throw new IllegalStateException("Initialisierung fehlgeschlagen");
        }
    }

    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty context.
     */
    private final IEclipseContext context = EclipseContextFactory.create();

    /** Startet den LifeCycleManager wie die e4-Workbench, mit plugin.xml und den übergebenen Extensions. */
    private void start(String extensions) throws Exception {
        // The same token goes to createRegistry and to each addContribution, and it is the key the
        // registry checks before it accepts a contribution.
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        registry.addContribution(getClass().getResourceAsStream("/plugin.xml"),
                ContributorFactorySimple.createContributor("de.privatra.application.e4"), false, "plugin.xml", null, token);
        // Wraps the extension fragments in a minimal plugin document, so the registry parses them
        // like a plugin.xml.
        String plugin = "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><plugin>" + extensions + "</plugin>";
        registry.addContribution(new ByteArrayInputStream(plugin.getBytes(UTF_8)),
                ContributorFactorySimple.createContributor("test"), false, "test", null, token);
        context.set(IExtensionRegistry.class, registry);
        context.set(IApplicationContext.class, mock(IApplicationContext.class));
        // make only constructs and injects. invoke then runs the @PostContextCreate method, and
        // any exception from it surfaces wrapped in an InjectionException.
        ContextInjectionFactory.invoke(ContextInjectionFactory.make(LifeCycleManager.class, context), PostContextCreate.class, context);
    }

    /**
     * For example, extension("de.privatra.authorization", "class", TestAuthorization.class) gives
     * <extension point="de.privatra.authorization"><e
     * class="de.privatra.application.e4.manager.LifeCycleManagerTest$TestAuthorization"/></extension>.
     */
    private static String extension(String point, String attribute, Class<?> type) {
        return "<extension point=\"" + point + "\"><e " + attribute + "=\"" + type.getName() + "\"/></extension>";
    }

    @Test
    void defaultsAndRegisteredInitializerGoIntoTheContext() throws Exception {
        start(extension("de.privatra.appinitializer", "class", FixedLocaleInitializer.class));
        // Only an initializer is registered, so the session and the authorization stay at their
        // defaults.
        assertInstanceOf(StaticClientSession.class, context.get(IClientSession.class));
        assertInstanceOf(BaseResourceController.class, context.get(BaseResourceController.class));
        assertInstanceOf(EmptyAuthorization.class, context.get(IAuthorize.class));
        assertInstanceOf(PerspectiveController.class, context.get(IPerspectiveController.class));
        // The locale shows that the registered initializer actually ran.
        assertEquals(Locale.GERMANY, context.get("org.eclipse.e4.core.locale"));
    }

    @Test
    void registeredSessionAndAuthorizationReplaceTheDefaults() throws Exception {
        // The session point reads its class from a 'controller' attribute, while the authorization
        // point reads it from 'class'.
        start(extension("de.privatra.clientsession", "controller", TestSession.class)
                + extension("de.privatra.authorization", "class", TestAuthorization.class));
        assertInstanceOf(TestSession.class, context.get(IClientSession.class));
        assertInstanceOf(TestAuthorization.class, context.get(IAuthorize.class));
    }

    @Test
    void failingInitializerStopsTheStart() {
        InjectionException e = assertThrows(InjectionException.class,
                () -> start(extension("de.privatra.appinitializer", "class", FailingInitializer.class)));
        // The manager wraps the initializer's exception in its own with this message, and
        // injection wraps that once more, so the original lies two causes deep.
        assertEquals("Fehler beim Aufruf eines Initializers.", e.getCause().getMessage());
        assertInstanceOf(IllegalStateException.class, e.getCause().getCause());
    }
}
