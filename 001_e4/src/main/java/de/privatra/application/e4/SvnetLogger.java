/*
 * Forwards every OSGi log entry to slf4j, passing message and exception through unchanged and
 * mapping the OSGi level onto the nearest slf4j method.
 */
package de.privatra.application.e4;

import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schreibt die Einträge des OSGi-Logs nach slf4j.
 * 
 * Der slf4j-Logger trägt den Namen des Loggers aus dem Eintrag, sonst den des Bundles.
 */
public class SvnetLogger implements LogListener {

    @Override
    public void logged(LogEntry entry) {
        // A logger name on the entry wins, and the symbolic name of the logging bundle is used
        // only when the entry has none.
        String name = entry.getLoggerName() != null ? entry.getLoggerName() : entry.getBundle().getSymbolicName();
        Logger logger = LoggerFactory.getLogger(name);
        switch (entry.getLogLevel()) {
            // slf4j has no audit level, so AUDIT falls through to the error branch.
            case AUDIT:
            case ERROR:
                logger.error(entry.getMessage(), entry.getException());
                break;
            case WARN:
                logger.warn(entry.getMessage(), entry.getException());
                break;
            case INFO:
                logger.info(entry.getMessage(), entry.getException());
                break;
            case DEBUG:
                logger.debug(entry.getMessage(), entry.getException());
                break;
            // TRACE and any other level end up here.
            default:
                logger.trace(entry.getMessage(), entry.getException());
        }
    }
}
