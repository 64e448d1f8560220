/*
 * Stand-in for com.altova.types.SchemaString, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.types;

/**
 * An xs:string value.
 */
public class SchemaString implements SchemaType {

    private static final long serialVersionUID = 1L;

    private final String value;

    public SchemaString() {
        this.value = null;
    }

    public SchemaString(String value) {
        this.value = value;
    }

    public SchemaString(SchemaString other) {
        this.value = other == null ? null : other.value;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SchemaString && String.valueOf(value).equals(String.valueOf(((SchemaString) o).value));
    }

    @Override
    public int hashCode() {
        return String.valueOf(value).hashCode();
    }
}
