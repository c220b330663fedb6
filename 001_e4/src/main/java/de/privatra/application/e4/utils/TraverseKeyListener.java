package de.privatra.application.e4.utils;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * A Listener that suppresses the given traverse events like CR and PgUp/PgDw.
 */
public class TraverseKeyListener implements TraverseListener {
    
    private int disabledKeys = 0;
    
    public TraverseKeyListener(final int disabledKeys) {
        this.disabledKeys = disabledKeys;
    }
    
    @Override
    public void keyTraversed(TraverseEvent event) {
        // disabledKeys is a bit mask of traverse types; any shared bit with the event's detail
        // cancels that traversal.
        if ((disabledKeys & event.detail) > 0) {
            event.doit = false;
        }
    }
}
