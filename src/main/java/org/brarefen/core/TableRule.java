package org.brarefen.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brarefen.annotation.Action;
import org.brarefen.annotation.Condition;
import org.brarefen.api.RuleSet;
import org.brarefen.core.table.DecisionTable;
import org.brarefen.core.table.TableCondition;
import org.brarefen.core.table.TableRow;

/**
 * A rule driven by a decision table. When its evaluate is true, its @Condition methods give the
 * condition values, and the actions of the rows whose values all match run through its @Action
 * methods.
 */
public abstract class TableRule extends BasicRule {

    private static final Logger LOG = LoggerFactory.getLogger(TableRule.class);

    protected final DecisionTable decisionTable;
    private final DecisionTreeNode decisionTree;
    private final Map<String, Method> conditionMethods = new HashMap<>();
    private final Map<String, Method> actionMethods = new HashMap<>();

    public TableRule(RuleSet ruleSet, String name, String description, int priority,
            DecisionTable decisionTable) {
        super(ruleSet, name, description, priority);
        this.decisionTable = decisionTable;
        // The tree is built once, so rows added to the table afterwards never reach it.
        this.decisionTree = DecisionTreeFactory.createDecisionTree(decisionTable);
        // getMethods sees only public methods, inherited ones included. If two methods share an
        // annotation value, the one seen last wins.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Condition.class)) {
                conditionMethods.put(method.getAnnotation(Condition.class).value(), method);
            }
            if (method.isAnnotationPresent(Action.class)) {
                actionMethods.put(method.getAnnotation(Action.class).value(), method);
            }
        }
    }

    /**
     * Calls the @Condition method of each of the table's conditions, in the table's order.
     *
     * @param context the context the methods are given
     * @return the condition values, in the table's condition order
     * @throws YariException when a condition method throws
     */
    public List<Object> evaluateConditions(Context context) throws YariException {
        List<Object> values = new ArrayList<>();
        for (TableCondition condition : decisionTable.getTableConditions()) {
            try {
                // Every table condition needs a public @Condition method of the same name.
                values.add(conditionMethods.get(condition.getName()).invoke(this, context));
            } catch (IllegalAccessException | InvocationTargetException e) {
                // For an InvocationTargetException, its cause is what the condition method threw.
                throw new YariException("Condition " + condition.getName() + " failed", e);
            }
        }
        return values;
    }

    /**
     * Walks the decision tree with the evaluated conditions and runs the actions of the rows that
     * match them all; a non-null return is put into the rule result under the action's name.
     *
     * @throws YariException when an action has no @Action method or throws
     */
    public void applyTableRules(List<Object> evaluatedConditions, Context context,
            RuleResult ruleResult) throws YariException {
        DecisionTreeNode node = decisionTree;
        // The walk descends one condition per level until it reaches a leaf.
        while (!node.getChildren().isEmpty()) {
            DecisionTreeNode next = null;
            for (DecisionTreeNode child : node.getChildren()) {
                // indexOf uses equals, which TableCondition does not override, so the node must
                // hold the table's instance. Otherwise the index is -1 and get throws.
                int index = decisionTable.getTableConditions().indexOf(child.getTableCondition());
                // Types must agree: Integer 30 does not equal Long 30, while two nulls match.
                if (Objects.equals(child.getValue(), evaluatedConditions.get(index))) {
                    next = child;
                    break;
                }
            }
            // When no row matches, no action runs and nothing is thrown.
            if (next == null) {
                LOG.debug("No row of rule {} matches {}", name, evaluatedConditions);
                return;
            }
            node = next;
        }
        // Rows run in list order, and each row's actions run in their own order.
        for (TableRow tableRow : node.getMatchingTableRows()) {
            for (String actionName : tableRow.getActions()) {
                Method method = actionMethods.get(actionName);
                // The check happens only when the action is reached, so actions before it have
                // already run.
                if (method == null) {
                    throw new YariException("No @Action method named " + actionName);
                }
                try {
                    Object value = method.invoke(this, context);
                    // A void action returns null and leaves no entry.
                    if (value != null) {
                        ruleResult.getResult().put(actionName, value);
                    }
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new YariException("Action " + actionName + " failed", e);
                }
            }
        }
    }
}
