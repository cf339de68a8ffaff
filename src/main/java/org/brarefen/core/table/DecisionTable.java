/*
 * Pairs a decision table's conditions with its rows. Each row's values follow the position of the
 * conditions in this list.
 */
package org.brarefen.core.table;

import java.util.List;

/**
 * A decision table: its conditions and its rows.
 */
public class DecisionTable {

    private final List<TableCondition> tableConditions;
    /**
     * Each row's values line up by index with tableConditions.
     */
    private final List<TableRow> tableRowData;

    public DecisionTable(List<TableCondition> tableConditions, List<TableRow> tableRowData) {
        this.tableConditions = tableConditions;
        this.tableRowData = tableRowData;
    }

    public List<TableCondition> getTableConditions() {
        return tableConditions;
    }

    public List<TableRow> getTableRowData() {
        return tableRowData;
    }
}
