/*
 * Rule contract: the four default getters read the class's own Registration annotation and return
 * null when it is absent, while implementors supply priority, global lookup, evaluation and
 * execution. BasicRule overrides getName and getDescription with its own fields.
 */
package org.brarefen.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Set;

import org.brarefen.core.Context;
import org.brarefen.core.ExecuteMethod;
import org.brarefen.core.action.Action;

public interface Rule {

    default String getRuleSetName() {
        Registration reg = this.getClass().getAnnotation(Registration.class);
        return reg == null ? null : reg.ruleSetName();
    }

    default String getRuleSetVersion() {
        Registration reg = this.getClass().getAnnotation(Registration.class);
        return reg == null ? null : reg.ruleSetVersion();
    }

    default String getName() {
        Registration reg = this.getClass().getAnnotation(Registration.class);
        return reg == null ? null : reg.name();
    }

    default String getDescription() {
        Registration reg = this.getClass().getAnnotation(Registration.class);
        return reg == null ? null : reg.description();
    }

    int getPriority();

    void lookupGlobals(Context globalContext);

    boolean evaluate(Context localContext);

    /**
     * Besides ordinary failures, this may throw an Action such as the RestartRulesAction that
     * BasicRuleSet.restartRules raises.
     */
    void execute(Context localContext) throws Action, Exception;

    Set<ExecuteMethod> getExecuteMethods();

    /**
     * All four elements lack defaults, so an annotated class must give every one.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Registration {
        String ruleSetName();

        String ruleSetVersion();

        String name();

        String description();

    }
}
