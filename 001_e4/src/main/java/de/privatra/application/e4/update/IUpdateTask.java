/*
 * Update step with a setter for a boolean ask flag and an execute method that may throw any
 * exception.
 */
package de.privatra.application.e4.update;

public interface IUpdateTask {
    
    void setAskForUpdate(boolean askForUpdate);
    
    void execute() throws Exception;
    
}
