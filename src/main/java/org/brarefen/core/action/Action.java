package org.brarefen.core.action;

/**
 * Thrown by a rule to steer the rules engine; the engine records an action it does not handle as
 * the rule's exception.
 */
public class Action extends Exception {

    /**
     * This is a checked exception, so a rule method must declare it, or a supertype, to throw it.
     */
    public Action() {
        super();
    }

    public Action(String message) {
        super(message);
    }
}
