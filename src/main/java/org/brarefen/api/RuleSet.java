/*
 * Contract for a named, versioned group of rules bound to an engine, whose global context the set
 * passes down to its rules.
 */
package org.brarefen.api;

import java.util.Set;

import org.brarefen.core.Context;
import org.brarefen.core.action.Action;

public interface RuleSet {
    String getName();

    String getVersion();

    String getFullName();

    Set<Rule> getRules();

    void initializeRules();

    void registerRule(Rule rule);

    void unregisterRule(Rule rule);

    void setRulesEngine(RulesEngine rulesEngine);

    void restartRules() throws Action;

    void refireRules(Object... object);

    void lookupGlobals(Context globalContext);
}
