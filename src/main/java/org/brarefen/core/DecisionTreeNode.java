package org.brarefen.core;

import java.util.ArrayList;
import java.util.List;

import org.brarefen.core.table.TableCondition;
import org.brarefen.core.table.TableRow;

/**
 * A node of a decision tree: the value of its condition, and the table rows that match every
 * value on the path from the root to it.
 */
public class DecisionTreeNode {

    /**
     * This is null for the root.
     */
    private final DecisionTreeNode parent;
    /**
     * Child order matters: TableRule takes the first child whose value equals the condition value.
     */
    private final List<DecisionTreeNode> children = new ArrayList<>();
    /**
     * Only the rows of the leaf reached have their actions run.
     */
    private final List<TableRow> matchingTableRows = new ArrayList<>();
    private String id;
    private Object value;
    /**
     * TableRule looks up this condition in the table by indexOf, so it must be the table's own
     * instance.
     */
    private TableCondition tableCondition;

    public DecisionTreeNode(DecisionTreeNode parent) {
        this.parent = parent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public TableCondition getTableCondition() {
        return tableCondition;
    }

    public void setTableCondition(TableCondition tableCondition) {
        this.tableCondition = tableCondition;
    }

    public List<DecisionTreeNode> getChildren() {
        return children;
    }

    public void addChild(DecisionTreeNode child) {
        children.add(child);
    }

    public List<TableRow> getMatchingTableRows() {
        return matchingTableRows;
    }

    public void addMatchingRow(TableRow tableRow) {
        matchingTableRows.add(tableRow);
    }
}
