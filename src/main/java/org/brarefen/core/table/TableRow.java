package org.brarefen.core.table;

import java.util.List;

/**
 * A row of a decision table: its values, in the table's condition order, and the names of the
 * actions it fires when all of them match.
 */
public class TableRow {

    private final List<Object> convertedValues;
    private final List<String> actions;

    public TableRow(List<Object> convertedValues, List<String> actions) {
        this.convertedValues = convertedValues;
        // Every name needs a matching @Action method, or applying the row throws a YariException.
        this.actions = actions;
    }

    public List<Object> getConvertedValues() {
        return convertedValues;
    }

    public List<String> getActions() {
        return actions;
    }
}
