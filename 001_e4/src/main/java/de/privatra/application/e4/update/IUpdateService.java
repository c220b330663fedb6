package de.privatra.application.e4.update;

import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 *	Service to check for updates / update-scripts and execute the latter.
 */
public interface IUpdateService {
    
    /** Checks for any update-scripts and executes them.
     */
    void checkAndUpdateApp(IEclipseContext context, boolean askForUpdate);
    
    /**
     * Adds a task to this service; the interface itself fixes no order in which registered tasks
     * run.
     */
    void registerTask(IUpdateTask task);

}
