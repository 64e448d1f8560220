package com.rsa.riat.tools.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Name and column names of a table of a data set; equal when both are equal.
 */
public class TableMetadata {

    private final String name;
    /**
     * Duplicate names are kept. Order counts for equality, so columns [a, b] and [b, a] are
     * different.
     */
    private final List<String> columns = new ArrayList<String>();

    public TableMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addColumn(String column) {
        columns.add(column);
    }

    /**
     * @return the column names, in the order they were added
     */
    public List<String> getColumns() {
        // The view is read-only but live, so later addColumn calls show through it.
        return Collections.unmodifiableList(columns);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableMetadata)) {
            return false;
        }
        TableMetadata other = (TableMetadata) o;
        return (name == null ? other.name == null : name.equals(other.name)) && columns.equals(other.columns);
    }

    @Override
    public int hashCode() {
        // The hash changes when a column is added, so an instance must not be changed while it is
        // held in a hash set or used as a map key.
        return (name == null ? 0 : name.hashCode()) * 31 + columns.hashCode();
    }

    @Override
    public String toString() {
        return name + columns;
    }
}
