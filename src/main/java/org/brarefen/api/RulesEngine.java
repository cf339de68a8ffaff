/*
 * Engine contract: it holds global objects and rule sets, and fires one set, chosen by full name,
 * asynchronously with positional or named parameters, yielding an ExecutionResult future.
 */
package org.brarefen.api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.brarefen.core.Context;
import org.brarefen.core.ExecutionResult;
import org.brarefen.core.TrackingLevel;

public interface RulesEngine {
    void registerGlobal(String name, Object object);

    Context getGlobalContext();

    void setGlobals(Map<? extends String, ?> globals);

    Context registerRuleSet(RuleSet ruleSet);

    void setRuleSets(List<RuleSet> ruleSets);

    List<RuleSet> getRuleSetsList();

    Map<String, RuleSet> getRuleSets();

    void unregisterRuleSet(RuleSet ruleSet);

    /**
     * BasicRuleSet builds the full name as name + "." + version.
     */
    CompletableFuture<ExecutionResult> fireRules(String ruleSetFullName, Object... parameters);

    CompletableFuture<ExecutionResult> fireRules(String ruleSetFullName,
            Map<String, Object> parameters);

    void setTrackingLevel(TrackingLevel trackingLevel);

    void stop();
}
