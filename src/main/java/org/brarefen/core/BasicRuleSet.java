/*
 * Base rule set that keeps rules in a sorted set and gives them the engine's globals when the
 * engine is attached, and then as each later rule is registered. A restart is signalled by
 * throwing an action; refiring hands the set's own full name back to the engine.
 */
package org.brarefen.core;

import java.util.Set;
import java.util.TreeSet;

import org.brarefen.api.Rule;
import org.brarefen.api.RuleSet;
import org.brarefen.api.RulesEngine;
import org.brarefen.core.action.Action;
import org.brarefen.core.action.RestartRulesAction;

/**
 * This class provides basic rule set functionality, Allowing for a ruleSet to be built with
 * consistent properties like a name and version.
 */
public abstract class BasicRuleSet implements RuleSet {

    protected String name;
    protected String version;
    /**
     * A TreeSet needs its elements comparable to each other, as BasicRule is; a rule that compares
     * equal to one already held counts as a duplicate.
     */
    protected Set<Rule> rules = new TreeSet<>();
    protected RulesEngine rulesEngine;

    public BasicRuleSet() {
        initializeRules();
    }

    public BasicRuleSet(String name, String version) {
        // initializeRules runs before name and version are assigned, so an override sees both as
        // null.
        initializeRules();
        this.name = name;
        this.version = version;
    }

    @Override
    public void setRulesEngine(RulesEngine rulesEngine) {
        this.rulesEngine = rulesEngine;
        // Rules registered before the engine was set receive their globals here.
        lookupGlobals(rulesEngine.getGlobalContext());
    }

    @Override
    public void restartRules() throws Action {
        throw new RestartRulesAction();
    }

    @Override
    public void refireRules(Object... object) {
        rulesEngine.fireRules(getFullName(), object);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getFullName() {
        // For example, name "orders" and version "1.0" give "orders.1.0".
        return name + "." + version;
    }

    @Override
    public Set<Rule> getRules() {
        return rules;
    }

    @Override
    public void registerRule(Rule rule) {
        // add returns false when an element comparing equal is already present.
        boolean added = rules.add(rule);
        if (!added) {
            throw new IllegalArgumentException("double registering of rule");
        }
        if (rulesEngine != null) {
            rule.lookupGlobals(rulesEngine.getGlobalContext());
        }
    }

    @Override
    public void unregisterRule(Rule rule) {
        rules.remove(rule);
    }

    @Override
    public void lookupGlobals(Context globalContext) {
        for (Rule rule : rules) {
            rule.lookupGlobals(globalContext);
        }
    }
}
