/*
 * Checks that a decision-table rule runs the actions of every row matching its condition values,
 * in row order, and records action results and failures in the engine's execution result. Pricing
 * reads age and level from context objects "0" and "1", and its actions append to the trace list
 * in "2". The fire helpers build a fresh engine for each call with Pricing and a later "after"
 * tracing rule, so each test can see whether later rules still run.
 */
package org.brarefen.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.brarefen.annotation.Action;
import org.brarefen.annotation.Condition;
import org.brarefen.api.RuleSet;
import org.brarefen.core.table.DecisionTable;
import org.brarefen.core.table.TableCondition;
import org.brarefen.core.table.TableRow;

/**
 * Fires decision table rules through BasicRulesEngine.
 */
class TableRuleTest {

    /** Prices an order by customer age and level; inputs "0" and "1", trace "2". */
    public static class Pricing extends TableRule {
        public Pricing(RuleSet ruleSet) {
            // age has three values and level two, so the tree asks level first
            super(ruleSet, "pricing", "pricing", 1, new DecisionTable(
                    List.of(new TableCondition("age"), new TableCondition("level")),
                    List.of(row(30, "gold", "discount", "gift"), row(40, "gold", "discount"),
                            row(30, "gold", "points"), row(50, "silver", "missing"),
                            row(40, "silver", "failing"))));
        }

        /**
         * Values are given in condition order, age then level.
         */
        private static TableRow row(Object age, Object level, String... actions) {
            return new TableRow(List.of(age, level), List.of(actions));
        }

        @Override
        public boolean evaluate(Context context) {
            // A null age returns false, so no row is applied. The Integer cast makes a String age
            // such as "forty" throw ClassCastException here.
            return (Integer) context.getObjects().get("0") != null;
        }

        @Condition("age")
        public Object age(Context context) {
            return context.getObjects().get("0");
        }

        @Condition("level")
        public Object level(Context context) {
            // The String cast makes a level of 7 throw; the test expects that condition failure as
            // a YariException.
            return (String) context.getObjects().get("1");
        }

        @Action("discount")
        public String discount(Context context) {
            // A returned value is stored in the rule result under the action name.
            return trace(context, "discount");
        }

        @Action("gift")
        public String gift(Context context) {
            return trace(context, "gift");
        }

        @Action("points")
        public void points(Context context) {
            // Returns void, so "points" never appears in the result map.
            trace(context, "points");
        }

        @Action("failing")
        public void failing(Context context) {
            throw new IllegalStateException("failing");
        }

        private static String trace(Context context, String action) {
            // Appends to the shared trace list, so tests can see the order in which actions ran.
            BasicRulesEngineTest.trace(context).add(action);
            return action + " given";
        }
    }

    /**
     * Age, level and trace are passed in that order, so they arrive as context objects "0", "1"
     * and "2". The "after" rule has priority 2 and appears last in every trace.
     */
    private static ExecutionResult fire(Object age, Object level, List<String> trace) throws Exception {
        BasicRulesEngine engine = new BasicRulesEngine();
        BasicRulesEngineTest.Rules rules = new BasicRulesEngineTest.Rules("pricing");
        rules.registerRule(new Pricing(rules));
        rules.registerRule(new BasicRulesEngineTest.Tracing(rules, "after", 2, true));
        engine.registerRuleSet(rules);
        return engine.fireRules("pricing.1", age, level, trace).get();
    }

    private static List<String> fire(Object age, Object level) throws Exception {
        List<String> trace = new ArrayList<>();
        fire(age, level, trace);
        return trace;
    }

    @Test
    void matchingRowsRunTheirActions() throws Exception {
        // Age 30 with gold matches rows 1 and 3; age 40 with gold matches row 2 only.
        assertEquals(List.of("discount", "gift", "points", "after"), fire(30, "gold"));
        assertEquals(List.of("discount", "after"), fire(40, "gold"));
    }

    @Test
    void nothingRunsWithoutAMatchingRowOrATrueEvaluate() throws Exception {
        assertEquals(List.of("after"), fire(30, "silver"));
        assertEquals(List.of("after"), fire(99, "gold"));
        assertEquals(List.of("after"), fire(null, "gold"));
    }

    @Test
    void actionResultsAndFailuresGoIntoTheExecutionResult() throws Exception {
        // The first rule result belongs to pricing.
        RuleResult result = fire(30, "gold", new ArrayList<>()).getRuleResults().get(0);
        assertTrue(result.isRan());
        assertEquals(Map.of("discount", "discount given", "gift", "gift given"), result.getResult());
        // a failing action, a failing condition, then a failing evaluate; the next rule still runs
        for (List<?> input : List.of(List.of(40, "silver"), List.of(30, 7), List.of("forty", "gold"))) {
            List<String> trace = new ArrayList<>();
            result = fire(input.get(0), input.get(1), trace).getRuleResults().get(0);
            assertEquals("pricing", result.getRule().getName());
            // Only the evaluate cast failure reaches the result as the raw ClassCastException; the
            // other failures arrive wrapped.
            assertTrue(input.get(0).equals("forty") ? result.getEx() instanceof ClassCastException
                    : result.getEx() instanceof YariException);
            assertEquals(List.of("after"), trace);
        }
    }

    @Test
    void missingOrFailingActionsEndInAYariException() {
        // Calls applyTableRules directly, with no engine, so its exception propagates.
        Pricing rule = new Pricing(null);
        for (Object age : List.of(50, 40)) {
            Context context = new Context(Map.of("0", age, "1", "silver"));
            YariException ex = assertThrows(YariException.class, () -> rule.applyTableRules(
                    rule.evaluateConditions(context), context, new RuleResult(rule)));
            // Age 50 with silver reaches the row naming "missing"; age 40 with silver reaches the
            // row naming "failing".
            assertTrue(ex.getMessage().contains(age.equals(50) ? "missing" : "failing"));
        }
    }
}
