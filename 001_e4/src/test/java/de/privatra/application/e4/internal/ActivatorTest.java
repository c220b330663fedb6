/*
 * Starts a real OSGi framework with its storage in a temporary directory and runs the Activator
 * against it. It checks that a warning logged through the OSGi LogService comes out of
 * slf4j-simple, and that stopping the Activator releases the log reader service.
 */
package de.privatra.application.e4.internal;

import static de.privatra.application.e4.TestSupport.awaitLog;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.log.LogReaderService;
import org.osgi.service.log.LogService;

class ActivatorTest {

    @Test
    void osgiLogEntriesReachSlf4j(@TempDir Path storage) throws Throwable {
        // Uses the first FrameworkFactory found on the class path.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
                .newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
        framework.start();
        BundleContext context = framework.getBundleContext();
        Activator activator = new Activator();
        activator.start(context);
        ServiceReference<LogReaderService> reader = context.getServiceReference(LogReaderService.class);
        try {
            LogService log = context.getService(context.getServiceReference(LogService.class));
            // The expected line consists of the level, the logger name, a dash and the message, as
            // slf4j-simple prints them.
            awaitLog("WARN de.privatra.test - Warnung aus OSGi", () -> log.getLogger("de.privatra.test").warn("Warnung aus OSGi"));
        } finally {
            activator.stop(context);
            // null means that no bundle still holds the reader service after the Activator
            // stopped.
            assertNull(reader.getUsingBundles());
            framework.stop();
            // Waits up to ten seconds for the framework to shut down.
            framework.waitForStop(10000);
        }
    }
}
