/*
 * Holds a fixed list of column names and returns a copy of the array on each read, so callers of
 * the getter can't change the stored list.
 */
package com.vivo.vipc.common.database.action.untils;

/**
 * The columns a query reads.
 */
public class ProjectionMap {
    private final String[] columnNames;

    public ProjectionMap(String... columnNames) {
        this.columnNames = columnNames;
    }

    public String[] getColumnNames() {
        return columnNames.clone();
    }
}
