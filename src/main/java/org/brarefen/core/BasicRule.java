package org.brarefen.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MXBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brarefen.annotation.Execute;
import org.brarefen.annotation.Inject;
import org.brarefen.api.Rule;
import org.brarefen.api.RuleSet;
import org.brarefen.core.action.Action;

/**
 * This implementation provides basic (non-decision table) rules with two main functions: (1)
 * implement the Rule interface methods, and (2) implement compareTo so that a series of rules
 * can be sorted by priority. Note the ordering assumes that a higher priority rule has a *lower*
 * priority value; rules with lower values sort first.
 * <p>
 * Rules are created by instantiating concrete classes. The constructors provide a way to set the
 * rule's name, description and priority.
 */
@MXBean
public abstract class BasicRule implements Rule, Comparable<BasicRule> {

    private static final Logger logger = LoggerFactory.getLogger(BasicRule.class);

    private static final String DATATYPE_STRING = "string";

    private static final String DATATYPE_CHAR = "char";

    private static final String DATATYPE_BOOLEAN = "boolean";

    protected String name;
    protected String description;
    /**
     * Lower values sort, and so run, first; the constructors default to Integer.MAX_VALUE - 1.
     */
    protected int priority;
    protected RuleSet ruleSet;
    protected Set<ExecuteMethod> executeMethods;

    public BasicRule() {
        this(null, "rule", "description", Integer.MAX_VALUE - 1);
    }

    public BasicRule(RuleSet ruleSet) {
        this(ruleSet, "rule", "description", Integer.MAX_VALUE - 1);
    }

    public BasicRule(RuleSet ruleSet, String name) {
        this(ruleSet, name, "description", Integer.MAX_VALUE - 1);
    }

    public BasicRule(RuleSet ruleSet, String name, String description) {
        this(ruleSet, name, description, Integer.MAX_VALUE - 1);
    }

    /**
     * Create a new Basic Rule. Note that ruleSet is *nullable*. This way a rule can be created,
     * tested and verified independent of whether it will become a part of a ruleSet or not.
     */
    public BasicRule(RuleSet ruleSet, String name, String description, int priority) {
        this.name = name;
        this.description = description;
        this.priority = priority;
        this.ruleSet = ruleSet;
        // Gathered once here; getClass() already returns the concrete subclass, so its public
        // methods are seen.
        this.executeMethods = gatherExecuteMethods();
    }

    @Override
    public Set<ExecuteMethod> getExecuteMethods() {
        return executeMethods;
    }

    private Set<ExecuteMethod> gatherExecuteMethods() {
        Method[] methods = this.getClass().getMethods();
        Set<ExecuteMethod> executeMethodBeans = new TreeSet<>();
        for (Method method : methods) {
            if (method.isAnnotationPresent(Execute.class)) {
                Execute executeAnnotation = method.getAnnotation(Execute.class);
                int order = executeAnnotation.order();
                boolean enabled = executeAnnotation.enabled();
                String annoName = executeAnnotation.name();
                // The TreeSet drops any entry that compares equal to one already held.
                executeMethodBeans.add(new ExecuteMethod(method, order, enabled,
                        annoName.isEmpty() ? method.getName() : annoName));
            }
        }
        if (executeMethodBeans.isEmpty()) {
            for (Method method : methods) {
                if ("execute".equalsIgnoreCase(method.getName())) {
                    executeMethodBeans.add(new ExecuteMethod(method, 0, true, "execute"));
                    return executeMethodBeans;
                }
            }
        }
        return executeMethodBeans;
    }

    /**
     * Sets each field marked @Inject, in this class and its superclasses, from the global context:
     * by name where the annotation gives one, else by type. An absent global leaves the field as
     * it is.
     */
    @Override
    public void lookupGlobals(Context globalContext) {
        for (Class<?> clazz = getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                Inject inject = field.getAnnotation(Inject.class);
                if (inject == null) {
                    continue;
                }
                Object value = inject.value().isEmpty() ? globalContext.getByType(field.getType())
                        : globalContext.getByName(field.getType(), inject.value());
                if (value != null) {
                    try {
                        field.setAccessible(true);
                        field.set(this, value);
                    } catch (IllegalAccessException e) {
                        logger.error("Unable to inject global into field " + field.getName(), e);
                    }
                }
            }
        }
    }

    @Override
    public void execute(Context localContext) throws Action, Exception {
        // Do nothing in this case.
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * Priority takes part in compareTo, so change it only while the rule is outside any sorted
     * rule set.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRuleSet(RuleSet ruleSet) {
        this.ruleSet = ruleSet;
    }

    /**
     * Uses the same fields as hashCode and compareTo; ruleSet and execute methods are ignored.
     * name must not be null here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BasicRule basicRule = (BasicRule) o;
        if (priority != basicRule.priority) {
            return false;
        }
        if (!name.equals(basicRule.name)) {
            return false;
        }
        return description != null ? description.equals(basicRule.description) : basicRule.description == null;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + priority;
        return result;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Integer.compare is used instead of subtraction, which would overflow near the
     * Integer.MAX_VALUE - 1 default. Example: priorities 5 and 10 put 5 first. A 0 result makes
     * BasicRuleSet reject the second rule as a duplicate.
     */
    @Override
    public int compareTo(BasicRule rule) {
        // orders by priority, then name, then description; a negative value means this rule
        // sorts first. A 0 compare value implies that the two rules are the same.
        int i = Integer.compare(priority, rule.priority);
        if (i != 0) {
            return i;
        }
        // A null name or description compares like an empty one.
        String thisValue = this.name != null ? this.name : "";
        String otherValue = rule.name != null ? rule.name : "";
        i = thisValue.compareTo(otherValue);
        if (i != 0) {
            return i;
        }
        thisValue = this.description != null ? this.description : "";
        otherValue = rule.description != null ? rule.description : "";
        return thisValue.compareTo(otherValue);
    }
}
