/*
 * Holds one execute method of a rule with its order, enabled flag and result name. Its natural
 * ordering lets a sorted collection run the methods by order, then by name.
 */
package org.brarefen.core;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * One execute method of a rule, ordered by order, then name.
 */
public class ExecuteMethod implements Comparable<ExecuteMethod> {

    /**
     * Lower order comes first; on equal order the names decide, so order 2 "a" runs before order 2
     * "b".
     */
    private static final Comparator<ExecuteMethod> ORDER =
            Comparator.comparingInt((ExecuteMethod m) -> m.order).thenComparing(m -> m.name);

    private final Method method;
    private final int order;
    private final boolean enabled;
    private final String name;

    public ExecuteMethod(Method method, int order, boolean enabled, String name) {
        this.method = method;
        this.order = order;
        this.enabled = enabled;
        this.name = name;
    }

    public Method getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int compareTo(ExecuteMethod other) {
        return ORDER.compare(this, other);
    }
}
