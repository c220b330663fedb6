/*
 * Bundle activator that keeps the bundle context in a static field and, while the bundle runs,
 * tracks every LogReaderService so that an SvnetLogger receives its log entries. start stores the
 * context before it opens the tracker, because the tracker's addingService callback reads that
 * static field. stop closes the tracker before it clears the field, for the same reason.
 */
package de.privatra.application.e4.internal;

import de.privatra.application.e4.SvnetLogger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogReaderService;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator, ServiceTrackerCustomizer<LogReaderService, LogReaderService> {

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    private static BundleContext context;

    private SvnetLogger svnetLogger;
    
    private ServiceTracker<LogReaderService, LogReaderService> serviceTracker;

    
    static BundleContext getContext() {
        return context;
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        Activator.context = bundleContext;
        LOG.debug("Starte '{}'...", getClass());

        serviceTracker = new ServiceTracker<>(bundleContext, LogReaderService.class, this);
        serviceTracker.open();
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        LOG.debug("Stoppe '{}'...", getClass());
        // Closing calls removedService for each tracked service, which detaches the listener and
        // ungets the service, so this must happen before the context is set to null.
        serviceTracker.close();
        Activator.context = null;
    }

    @Override
    public LogReaderService addingService(ServiceReference<LogReaderService> reference) {
        LogReaderService logReaderService = context.getService(reference);
        svnetLogger = new SvnetLogger();
        logReaderService.addLogListener(svnetLogger);
        // Returning the service rather than null makes the tracker keep tracking it and later pass
        // it to removedService.
        return logReaderService;
    }

    @Override
    public void modifiedService(ServiceReference<LogReaderService> reference, LogReaderService service) {
    }

    @Override
    public void removedService(ServiceReference<LogReaderService> reference, LogReaderService service) {
        service.removeLogListener(svnetLogger);
        context.ungetService(reference);
    }
}
