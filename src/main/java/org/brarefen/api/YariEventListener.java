package org.brarefen.api;

import java.util.EventListener;

import org.brarefen.core.ExecutionResult;

/**
 * Listener that is called when a RuleSet has completed processing.
 */
public interface YariEventListener extends EventListener {

    /**
     * Receives the finished result of one run of a rule set.
     */
    void onExecutionComplete(ExecutionResult executionResult);
}
