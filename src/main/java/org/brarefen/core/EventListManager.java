package org.brarefen.core;

import java.util.ArrayList;
import java.util.List;

import org.brarefen.api.YariEventListener;

/**
 * Holds the engine's YariEventListeners and tells each, in the order added, of a finished run.
 */
public class EventListManager {

    private final List<YariEventListener> listeners = new ArrayList<>();

    public void addYariListener(YariEventListener listener) {
        listeners.add(listener);
    }

    public void fireYariListener(ExecutionResult executionResult) {
        // A listener that throws stops the listeners after it from being told.
        for (YariEventListener listener : listeners) {
            listener.onExecutionComplete(executionResult);
        }
    }
}
