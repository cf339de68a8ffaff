package org.brarefen.core;

/**
 * Logs lines into one rule's result; the engine puts it into the context as "YariLogger".
 */
public class YariLogger {

    private final RuleResult ruleResult;

    public YariLogger(RuleResult ruleResult) {
        this.ruleResult = ruleResult;
    }

    public void log(String line) {
        // Lines land in the rule's log in call order, before the engine's triggered line.
        ruleResult.getLog().add(line);
    }
}
