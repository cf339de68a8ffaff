/*
 * Drives BasicRulesEngine end to end with small rule sets built inside the tests. The Tracing
 * rules append their names to a List found in the context, so the order of runs can be checked.
 * The tests cover priority order, execute-method order, restart and refire, failure recording,
 * global injection, listeners, tracking levels, rule-set management and Context lookups. Each test
 * builds its own engine and rule sets, so no state carries over between them.
 */
package org.brarefen.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.brarefen.annotation.Execute;
import org.brarefen.annotation.Inject;
import org.brarefen.api.Rule;
import org.brarefen.api.RuleSet;
import org.brarefen.core.action.Action;

/**
 * Fires rule sets through BasicRulesEngine the way a caller does.
 */
class BasicRulesEngineTest {

    /** A rule set whose rules are registered by its caller. */
    public static class Rules extends BasicRuleSet {
        /**
         * Version "1", so every set here has the full name "<name>.1".
         */
        public Rules(String name) {
            super(name, "1");
        }

        /**
         * Left empty because each test registers its rules directly.
         */
        @Override
        public void initializeRules() {
        }
    }

    /** Evaluates to the given value and adds its name to the context's list when it runs. */
    public static class Tracing extends BasicRule {
        private final boolean fire;

        public Tracing(RuleSet ruleSet, String name, int priority, boolean fire) {
            super(ruleSet, name, "traces", priority);
            this.fire = fire;
        }

        @Override
        public boolean evaluate(Context context) {
            // Written on every evaluation, before the engine's own lines, so it comes first in a
            // rule's log.
            context.getByName(YariLogger.class, "YariLogger").log("evaluated " + name);
            return fire;
        }

        @Execute
        public String run(Context context) throws Exception {
            // The returned text becomes the result entry under the method name "run".
            trace(context).add(name);
            return name + " done";
        }
    }

    /**
     * Finds the trace list by its type rather than by key, so it works for both the positional and
     * the named forms.
     */
    @SuppressWarnings("unchecked")
    static List<String> trace(Context context) {
        return context.getByType(List.class);
    }

    private static List<String> names(ExecutionResult result) {
        return result.getRuleResults().stream().map(r -> r.getRule().getName()).collect(Collectors.toList());
    }

    /**
     * Priorities 2, 1 and 3 are registered out of order; the run must follow priority. The rule
     * that evaluates false still gets a RuleResult, marked not ran and with an empty result.
     */
    @Test
    void firesRulesInPriorityOrderInBothForms() throws Exception {
        BasicRulesEngine engine = new BasicRulesEngine();
        Rules rules = new Rules("orders");
        rules.registerRule(new Tracing(rules, "second", 2, true));
        rules.registerRule(new Tracing(rules, "first", 1, true));
        rules.registerRule(new Tracing(rules, "never", 3, false));
        engine.registerRuleSet(rules);

        List<String> trace = new ArrayList<>();
        ExecutionResult result = engine.fireRules("orders.1", trace).get();
        assertEquals(List.of("first", "second"), trace);
        // A single positional argument becomes the context entry "0".
        assertSame(trace, result.getData().getByName(List.class, "0"));
        assertEquals(List.of("first", "second", "never"), names(result));
        RuleResult first = result.getRuleResults().get(0);
        assertTrue(first.isRan());
        assertEquals(Map.of("run", "first done"), first.getResult());
        // The rule's own evaluate line comes first, then the engine's trigger line.
        assertEquals(List.of("evaluated first", "Rule 'first' triggered."), first.getLog());
        assertNotNull(first.getDuration());
        assertFalse(result.getRuleResults().get(2).isRan());
        assertTrue(result.getRuleResults().get(2).getResult().isEmpty());
        assertNotNull(result.getStartTime());
        assertNotNull(result.getDuration());

        // A mutable copy is needed because this map itself becomes the context's object map, as
        // the assertSame below checks.
        Map<String, Object> named = new HashMap<>(Map.of("trace", new ArrayList<String>()));
        result = engine.fireRules("orders.1", named).get();
        assertEquals(List.of("first", "second"), named.get("trace"));
        assertSame(named, result.getData().getObjects());
    }

    /** Fails in its evaluate. */
    public static class BadEvaluate extends Tracing {
        public BadEvaluate(RuleSet ruleSet) {
            super(ruleSet, "badEvaluate", 1, true);
        }

        @Override
        public boolean evaluate(Context context) {
            // An evaluate failure is recorded on the rule's result, and the rule is marked as not
            // ran.
            throw new IllegalStateException("evaluate");
        }
    }

    /** Throws the given exception from its execute method. */
    public static class Throwing extends BasicRule {
        private final Exception exception;

        public Throwing(RuleSet ruleSet, String name, int priority, Exception exception) {
            super(ruleSet, name, "throws", priority);
            this.exception = exception;
        }

        @Override
        public boolean evaluate(Context context) {
            return true;
        }

        @Override
        public void execute(Context context) throws Exception {
            throw exception;
        }
    }

    /**
     * Four rules in a row: a failing evaluate, an ordinary exception, an unhandled Action, then a
     * normal rule. Only "last" reaches the trace, yet every rule has a result, and the thrown
     * objects are kept as they are.
     */
    @Test
    void failuresAreRecordedAndTheOtherRulesStillRun() throws Exception {
        BasicRulesEngine engine = new BasicRulesEngine();
        Rules rules = new Rules("failing");
        rules.registerRule(new BadEvaluate(rules));
        Exception failure = new IllegalArgumentException("execute");
        rules.registerRule(new Throwing(rules, "exception", 2, failure));
        Action action = new Action("unhandled");
        rules.registerRule(new Throwing(rules, "action", 3, action));
        rules.registerRule(new Tracing(rules, "last", 4, true));
        engine.registerRuleSet(rules);

        List<String> trace = new ArrayList<>();
        List<RuleResult> results = engine.fireRules("failing.1", trace).get().getRuleResults();
        assertEquals(List.of("last"), trace);
        assertFalse(results.get(0).isRan());
        assertInstanceOf(IllegalStateException.class, results.get(0).getEx());
        assertTrue(results.get(1).isRan());
        assertSame(failure, results.get(1).getEx());
        // Checks the second log line, which the engine adds for an execute failure.
        assertEquals("Unhandled exception in Rule 'exception'.", results.get(1).getLog().get(1));
        assertSame(action, results.get(2).getEx());
        assertNull(results.get(3).getEx());
    }

    /**
     * A set with no rules and a name never registered both give null, not a result to wait on.
     */
    @Test
    void unknownOrEmptyRuleSetGivesNull() {
        BasicRulesEngine engine = new BasicRulesEngine();
        engine.registerRuleSet(new Rules("empty"));
        assertNull(engine.fireRules("empty.1"));
        assertNull(engine.fireRules("unknown.1", new HashMap<>()));
    }

    /** Has several execute methods. */
    public static class Steps extends BasicRule {
        public Steps(RuleSet ruleSet) {
            super(ruleSet, "steps", "steps", 1);
        }

        @Override
        public boolean evaluate(Context context) {
            return true;
        }

        /**
         * b and a share order 2, so the name breaks the tie and a runs first.
         */
        @Execute(order = 2)
        public String b(Context context) {
            trace(context).add("b");
            return "from b";
        }

        @Execute(order = 2)
        public void a(Context context) {
            trace(context).add("a");
        }

        /**
         * Order 1 runs first, and its result is keyed by the given name "named".
         */
        @Execute(order = 1, name = "named")
        public String z(Context context) {
            trace(context).add("z");
            return "from z";
        }

        /**
         * Disabled, so it never reaches the trace.
         */
        @Execute(enabled = false)
        public void disabled(Context context) {
            trace(context).add("disabled");
        }
    }

    /** Has no execute method but execute(Context). */
    public static class Plain extends BasicRule {
        public Plain(RuleSet ruleSet) {
            super(ruleSet, "plain", "plain", 2);
        }

        @Override
        public boolean evaluate(Context context) {
            return true;
        }

        @Override
        public void execute(Context context) {
            trace(context).add("execute");
        }
    }

    @Test
    void executeMethodsRunByOrderThenNameUnlessDisabled() throws Exception {
        BasicRulesEngine engine = new BasicRulesEngine();
        Rules rules = new Rules("steps");
        rules.registerRule(new Steps(rules));
        rules.registerRule(new Plain(rules));
        engine.registerRuleSet(rules);

        List<String> trace = new ArrayList<>();
        ExecutionResult result = engine.fireRules("steps.1", trace).get();
        // Order z, then a and b by name; the disabled method is missing.
        assertEquals(List.of("z", "a", "b", "execute"), trace);
        assertEquals(Map.of("named", "from z", "b", "from b"), result.getRuleResults().get(0).getResult());
    }

    /** Restarts, or refires, its rule set the first time it runs. */
    public static class Again extends Tracing {
        private final boolean refire;
        /**
         * Ensures the restart or refire happens once; without it the set would start again
         * forever.
         */
        private boolean done;

        public Again(RuleSet ruleSet, boolean refire) {
            super(ruleSet, refire ? "refire" : "restart", 2, true);
            this.refire = refire;
        }

        @Override
        @Execute
        public String run(Context context) throws Exception {
            super.run(context);
            if (!done) {
                done = true;
                if (refire) {
                    // Fires the whole set again with the same trace list as its argument.
                    ruleSet.refireRules(trace(context));
                } else {
                    ruleSet.restartRules();
                }
            }
            return null;
        }
    }

    /**
     * Restart: first, restart, then back to first; the second restart run sees done set, so last
     * follows. Every run gets its own RuleResult, so the names equal the trace. Refire: the nested
     * firing runs first and refire again, and no third rule exists.
     */
    @Test
    void restartStartsAgainAtTheFirstRuleAndRefireFiresTheSetAgain() throws Exception {
        BasicRulesEngine engine = new BasicRulesEngine();
        Rules rules = new Rules("restart");
        rules.registerRule(new Tracing(rules, "first", 1, true));
        rules.registerRule(new Again(rules, false));
        rules.registerRule(new Tracing(rules, "last", 3, true));
        engine.registerRuleSet(rules);
        List<String> trace = new ArrayList<>();
        ExecutionResult result = engine.fireRules("restart.1", trace).get();
        assertEquals(List.of("first", "restart", "first", "restart", "last"), trace);
        assertEquals(trace, names(result));
        // A restart is not recorded as the rule's exception.
        assertNull(result.getRuleResults().get(1).getEx());

        Rules refire = new Rules("refire");
        refire.registerRule(new Tracing(refire, "first", 1, true));
        refire.registerRule(new Again(refire, true));
        engine.registerRuleSet(refire);
        trace = new ArrayList<>();
        engine.fireRules("refire.1", trace);
        assertEquals(List.of("first", "refire", "first", "refire"), trace);
    }

    /** A global of its own type. */
    public static class Rate {
        final int percent;

        Rate(int percent) {
            this.percent = percent;
        }
    }

    /** Reads globals through its @Inject fields. */
    public static class Injected extends BasicRule {
        /**
         * Filled from the global named "limit".
         */
        @Inject("limit")
        private Integer limit;
        /**
         * Has no name; it stays null until a Rate global named "rate" is registered.
         */
        @Inject
        private Rate rate;

        public Injected(RuleSet ruleSet, String name) {
            super(ruleSet, name, "injected", 1);
        }

        @Override
        public boolean evaluate(Context context) {
            return true;
        }

        @Execute
        public String globals(Context context) {
            // Gives "5/null" while no Rate global exists yet.
            return limit + "/" + (rate == null ? null : rate.percent);
        }
    }

    /**
     * Fires the set and returns the first rule's "globals" result.
     */
    private static Object globals(BasicRulesEngine engine, String ruleSetFullName) throws Exception {
        return engine.fireRules(ruleSetFullName).get().getRuleResults().get(0).getResult().get("globals");
    }

    /**
     * A global registered after its rule set is still seen on the next firing ("5/20"). setGlobals
     * replaced limit with 7 and left rate in place, since the new rule "late", added after its set
     * was registered, reads "7/20".
     */
    @Test
    void globalsAreInjectedIntoRulesRegisteredBeforeAndAfter() throws Exception {
        BasicRulesEngine engine = new BasicRulesEngine();
        engine.registerGlobal("limit", 5);
        engine.registerGlobal("other", 6);
        Rules before = new Rules("before");
        before.registerRule(new Injected(before, "injected"));
        engine.registerRuleSet(before);
        assertEquals("5/null", globals(engine, "before.1"));

        engine.registerGlobal("rate", new Rate(20));
        assertEquals("5/20", globals(engine, "before.1"));

        engine.setGlobals(Map.of("limit", 7));
        assertEquals(7, engine.getGlobalContext().getObjects().get("limit"));
        Rules after = new Rules("after");
        engine.registerRuleSet(after);
        after.registerRule(new Injected(after, "late"));
        assertEquals("7/20", globals(engine, "after.1"));
    }

    /**
     * The listener gets the same result object exactly once, with its duration already set.
     */
    @Test
    void listenersReceiveTheCompletedResult() throws Exception {
        BasicRulesEngine engine = new BasicRulesEngine();
        Rules rules = new Rules("listened");
        rules.registerRule(new Tracing(rules, "only", 1, true));
        engine.registerRuleSet(rules);
        List<ExecutionResult> received = new ArrayList<>();
        engine.addYariListener(received::add);

        ExecutionResult result = engine.fireRules("listened.1", new ArrayList<String>()).get();
        assertEquals(List.of(result), received);
        assertNotNull(received.get(0).getDuration());
    }

    /**
     * ALL logs both the trigger line and the false-evaluation line, TRUEEVALS only the trigger,
     * and NONE nothing. The rules' own "evaluated" lines are filtered out because the rules write
     * them at every level.
     */
    @Test
    void trackingLevelDecidesWhatIsLogged() throws Exception {
        BasicRulesEngine engine = new BasicRulesEngine();
        Rules rules = new Rules("tracked");
        rules.registerRule(new Tracing(rules, "yes", 1, true));
        rules.registerRule(new Tracing(rules, "no", 2, false));
        engine.registerRuleSet(rules);
        Map<TrackingLevel, List<String>> expected = Map.of(
                TrackingLevel.ALL, List.of("Rule 'yes' triggered.",
                        "Rule 'no' has been evaluated to false, it has not been executed."),
                TrackingLevel.TRUEEVALS, List.of("Rule 'yes' triggered."),
                TrackingLevel.NONE, List.of());
        for (Map.Entry<TrackingLevel, List<String>> level : expected.entrySet()) {
            engine.setTrackingLevel(level.getKey());
            List<String> logged = engine.fireRules("tracked.1", new ArrayList<String>()).get()
                    .getRuleResults().stream().flatMap(r -> r.getLog().stream())
                    .filter(line -> !line.startsWith("evaluated")).collect(Collectors.toList());
            assertEquals(level.getValue(), logged, level.getKey().name());
        }
    }

    /**
     * Sets are keyed by full name. setRuleSets added "two.1" and kept "one.1", and a fresh
     * instance with the same name unregisters "one". A second rule with an existing name is
     * refused, even though it behaves differently.
     */
    @Test
    void ruleSetsAndRulesAreManagedByFullName() {
        BasicRulesEngine engine = new BasicRulesEngine();
        Rules one = new Rules("one");
        Rules two = new Rules("two");
        engine.registerRuleSet(one);
        engine.setRuleSets(List.of(two));
        assertEquals(Map.of("one.1", one, "two.1", two), engine.getRuleSets());
        assertEquals(2, engine.getRuleSetsList().size());
        engine.unregisterRuleSet(new Rules("one"));
        assertEquals(List.of(two), engine.getRuleSetsList());

        Tracing rule = new Tracing(two, "rule", 1, true);
        two.registerRule(rule);
        assertThrows(IllegalArgumentException.class, () -> two.registerRule(new Tracing(two, "rule", 1, false)));
        two.unregisterRule(rule);
        assertTrue(two.getRules().isEmpty());
    }

    /**
     * getByType accepts a subtype, since List finds the ArrayList, while hasType needs the exact
     * class. update swaps the value equal to "a" for "b"; with no "a" left, a second update
     * throws.
     */
    @Test
    void contextFindsAndUpdatesValues() {
        Context context = new Context();
        ArrayList<String> list = new ArrayList<>();
        context.getObjects().put("list", list);
        context.getObjects().put("text", "a");
        assertEquals("a", context.getByName(String.class, "text"));
        assertSame(list, context.getByType(List.class));
        assertFalse(context.hasType(List.class));
        assertTrue(context.hasType(ArrayList.class));
        context.update("a", "b");
        assertEquals("b", context.getObjects().get("text"));
        assertThrows(IllegalArgumentException.class, () -> context.update("a", "c"));
    }

    /** Described by its annotation alone. */
    @Rule.Registration(ruleSetName = "set", ruleSetVersion = "2", name = "registered", description = "annotated")
    static class Registered implements Rule {
        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public void lookupGlobals(Context globalContext) {
        }

        @Override
        public boolean evaluate(Context localContext) {
            return false;
        }

        @Override
        public void execute(Context localContext) {
        }

        @Override
        public java.util.Set<ExecuteMethod> getExecuteMethods() {
            // An empty set: no execute methods.
            return java.util.Set.of();
        }
    }

    /** Has no annotation. */
    static class Unregistered extends Registered {
    }

    /**
     * The subclass gets null for the name and the version, so the annotation is not picked up from
     * its superclass.
     */
    @Test
    void registrationDescribesARule() {
        Rule rule = new Registered();
        assertEquals(List.of("registered", "annotated", "set", "2"),
                List.of(rule.getName(), rule.getDescription(), rule.getRuleSetName(), rule.getRuleSetVersion()));
        Rule plain = new Unregistered();
        assertNull(plain.getName());
        assertNull(plain.getRuleSetVersion());
    }
}
