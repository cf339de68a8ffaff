package org.brarefen.core.action;

/**
 * Tells the rules engine to start again at the first rule of the rule set.
 */
public class RestartRulesAction extends Action {

    public RestartRulesAction() {
        // It takes no arguments and always carries the same message.
        super("restart rules");
    }
}
