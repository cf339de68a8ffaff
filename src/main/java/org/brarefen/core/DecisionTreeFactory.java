/*
 * Builds a decision tree from a table. Conditions are sorted by how many distinct converted values
 * they take over all rows, and each tree level splits on the next one. Each node holds the rows
 * matching the values on its path from the root; recursion goes depth first until every condition
 * is used.
 */
package org.brarefen.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brarefen.core.table.DecisionTable;
import org.brarefen.core.table.TableCondition;
import org.brarefen.core.table.TableRow;

public class DecisionTreeFactory {


    /**
     * Adds one child per distinct value of this level's condition among the parent's rows, then
     * recurses; a child id is the condition name, a dot and the value, e.g. "age.30".
     */
    private static void buildLevel(List<TableCondition> sortedTableConditions,
                                   int level,
                                   DecisionTreeNode parent, DecisionTable dt) {
        if (level >= sortedTableConditions.size()) {
            return;
        }
        Set<Object> uniqueValues = findUniqueValues(sortedTableConditions.get(level), parent.getMatchingTableRows(), dt);
        for (Object o : uniqueValues) {
            DecisionTreeNode n = new DecisionTreeNode(parent);
            n.setValue(o);
            n.setTableCondition(sortedTableConditions.get(level));
            n.setId(sortedTableConditions.get(level).getName() + "." + o);
            parent.addChild(n);

            // Converted values are stored in the table's condition order, not the sorted order, so
            // the index is looked up there.
            int conditionIdx = dt.getTableConditions().indexOf(n.getTableCondition());
            for (TableRow tableRow : parent.getMatchingTableRows()) {
                if (tableRow.getConvertedValues().get(conditionIdx).equals(o)) {
                    n.addMatchingRow(tableRow);
                }
            }
            buildLevel(sortedTableConditions, level + 1, n, dt);
        }
    }

    public static DecisionTreeNode createDecisionTree(DecisionTable dt) {
        List<TableCondition> tableConditions = organizeConditions(dt);
        DecisionTreeNode root = new DecisionTreeNode(null);
        root.setId("root");
        // The root holds every row, so the first level takes its values from the whole table.
        dt.getTableRowData().forEach(root::addMatchingRow);
        buildLevel(tableConditions, 0, root, dt);
        return root;

    }

    private static Set<Object> findUniqueValues(TableCondition tableCondition, List<TableRow> matchingTableRows, DecisionTable dt) {
        int index = dt.getTableConditions().indexOf(tableCondition);
        Set<Object> uniqueValues = new HashSet<>();
        // An empty list means all rows; organizeConditions relies on this to count values across
        // the whole table.
        if (matchingTableRows.isEmpty()) {
            dt.getTableRowData()
                    .stream()
                    .map(row -> row.getConvertedValues().get(index))
                    .forEach(uniqueValues::add);
        } else {
            matchingTableRows.stream().map((row) -> row.getConvertedValues().get(index))
                    .forEach(uniqueValues::add);
        }
        return uniqueValues;
    }

    private static List<TableCondition> organizeConditions(DecisionTable dt) {
        // conditions with fewer distinct values come first
        List<TableCondition> tableConditions = new ArrayList<>(dt.getTableConditions());
        // A condition with 2 distinct values precedes one with 5; List.sort is stable, so ties
        // keep table order.
        tableConditions.sort(
                Comparator.comparingInt(o -> findUniqueValues(o, Collections.emptyList(), dt)
                        .size()));
        return tableConditions;
    }
}
