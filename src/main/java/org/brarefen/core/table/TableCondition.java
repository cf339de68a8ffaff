package org.brarefen.core.table;

/**
 * A named condition of a decision table; a TableRule's method marked @Condition with this name
 * gives its value.
 */
public class TableCondition {

    /**
     * equals is not overridden, so two conditions with one name are still different keys for
     * indexOf.
     */
    private final String name;

    public TableCondition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
