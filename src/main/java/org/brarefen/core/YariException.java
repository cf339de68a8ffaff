package org.brarefen.core;

/**
 * Thrown when a decision table rule can not apply its actions.
 */
public class YariException extends Exception {

    public YariException(String message) {
        super(message);
    }

    /**
     * The cause is the reflective exception. Its own cause is what the rule's method threw.
     */
    public YariException(String message, Throwable cause) {
        super(message, cause);
    }
}
