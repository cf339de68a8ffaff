/*
 * Sets up a three-rule set, registers the global "maxAge" and a listener, fires the set with an
 * age and a level, then prints each rule's result and the context entries. The two command-line
 * values become the context entries "0" and "1", which every rule reads. Greeting logs and returns
 * a text, AgeLimit checks the age against the injected limit, and Pricing looks the pair up in its
 * decision table. AgeLimit and Pricing write "overLimit" and "discount" back into that shared
 * context, so main can print them after the run.
 */
import java.util.List;

import org.brarefen.annotation.Action;
import org.brarefen.annotation.Condition;
import org.brarefen.annotation.Execute;
import org.brarefen.annotation.Inject;
import org.brarefen.api.RuleSet;
import org.brarefen.core.BasicRule;
import org.brarefen.core.BasicRuleSet;
import org.brarefen.core.BasicRulesEngine;
import org.brarefen.core.Context;
import org.brarefen.core.ExecutionResult;
import org.brarefen.core.RuleResult;
import org.brarefen.core.TableRule;
import org.brarefen.core.YariLogger;
import org.brarefen.core.table.DecisionTable;
import org.brarefen.core.table.TableCondition;
import org.brarefen.core.table.TableRow;

/**
 * Prices an order for a customer's age and level: java RulesExample.java AGE LEVEL.
 */
public class RulesExample {

    /** The rule set: its rules run in priority order. */
    public static class Orders extends BasicRuleSet {
        public Orders() {
            // Name and version together form the full name "orders.1.0" that main passes to
            // fireRules.
            super("orders", "1.0");
        }

        @Override
        public void initializeRules() {
            // The priorities 1, 2 and 3 decide the run order; the order of registration does not.
            registerRule(new Greeting(this));
            registerRule(new AgeLimit(this));
            registerRule(new Pricing(this));
        }
    }

    /** Logs the customer through the rule's YariLogger. */
    public static class Greeting extends BasicRule {
        public Greeting(RuleSet ruleSet) {
            super(ruleSet, "greeting", "greets the customer", 1);
        }

        @Override
        public boolean evaluate(Context context) {
            return true;
        }

        @Execute(order = 1)
        public void log(Context context) {
            // Entry "0" holds the first fireRules argument, the Integer age, and the "YariLogger"
            // entry writes into this rule's own log.
            context.getByName(YariLogger.class, "YariLogger").log("customer aged " + context.getObjects().get("0"));
        }

        /**
         * The name "greeting", not the method name greet, becomes this return value's key in the
         * rule's result map.
         */
        @Execute(order = 2, name = "greeting")
        public String greet(Context context) {
            return "Hello, " + context.getObjects().get("1") + " customer";
        }
    }

    /** Reads the global "maxAge" through an @Inject field. */
    public static class AgeLimit extends BasicRule {
        /**
         * Filled from the engine global "maxAge", which main registers before the run.
         */
        @Inject("maxAge")
        private Integer maxAge;

        public AgeLimit(RuleSet ruleSet) {
            super(ruleSet, "ageLimit", "flags customers over the limit", 2);
        }

        @Override
        public boolean evaluate(Context context) {
            // The test is strict: with maxAge 65, age 70 gives true and age 65 gives false.
            return (Integer) context.getObjects().get("0") > maxAge;
        }

        @Execute
        public String flag(Context context) {
            // Written into the shared context, so main's final loop prints it as "context
            // overLimit = true".
            context.getObjects().put("overLimit", true);
            return "over " + maxAge;
        }
    }

    /** Gives a discount from a decision table of age and level. */
    public static class Pricing extends TableRule {
        public Pricing(RuleSet ruleSet) {
            // The row values follow the condition order, age then level, and are matched with
            // Objects.equals. For example, age 30 and "gold" picks bigDiscount, giving discount
            // 20. Age 40 matches no row, so no discount is set.
            super(ruleSet, "pricing", "prices by table", 3, new DecisionTable(
                    List.of(new TableCondition("age"), new TableCondition("level")),
                    List.of(new TableRow(List.of(30, "gold"), List.of("bigDiscount")),
                            new TableRow(List.of(30, "silver"), List.of("smallDiscount")),
                            new TableRow(List.of(70, "gold"), List.of("smallDiscount")))));
        }

        @Override
        public boolean evaluate(Context context) {
            return true;
        }

        @Condition("age")
        public Object age(Context context) {
            // Returns the Integer from "0", which equals the row value 30 only when the parsed age
            // is exactly 30.
            return context.getObjects().get("0");
        }

        @Condition("level")
        public Object level(Context context) {
            return context.getObjects().get("1");
        }

        /**
         * Returns nothing, so applyTableRules puts no entry for this action into the rule result;
         * only the context changes.
         */
        @Action("bigDiscount")
        public void bigDiscount(Context context) {
            context.getObjects().put("discount", 20);
        }

        @Action("smallDiscount")
        public void smallDiscount(Context context) {
            context.getObjects().put("discount", 5);
        }
    }

    /**
     * Expects two arguments; args[0] must parse as an integer, or Integer.valueOf throws
     * NumberFormatException.
     */
    public static void main(String[] args) throws Exception {
        BasicRulesEngine engine = new BasicRulesEngine();
        engine.registerGlobal("maxAge", 65);
        // The listener is handed the finished ExecutionResult once the run completes.
        engine.addYariListener(result -> System.out.println("listener: run took " + result.getDuration()));
        engine.registerRuleSet(new Orders());

        // The arguments are stored positionally, the age under "0" and the level under "1". get()
        // waits for the completed result.
        ExecutionResult result = engine.fireRules("orders.1.0", Integer.valueOf(args[0]), args[1]).get();
        for (RuleResult ruleResult : result.getRuleResults()) {
            System.out.println(ruleResult.getRule().getName() + ": ran=" + ruleResult.isRan()
                    + " results=" + ruleResult.getResult() + " log=" + ruleResult.getLog());
        }
        result.getData().getObjects().forEach((name, value) -> {
            // Skips the logger entry that the rules read from the context, so only data values are
            // printed.
            if (!"YariLogger".equals(name)) {
                System.out.println("context " + name + " = " + value);
            }
        });
    }
}
