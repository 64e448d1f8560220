/*
 * Stand-in for com.altova.types.SchemaID, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.types;

/**
 * An xs:ID value.
 */
public class SchemaID extends SchemaString {

    private static final long serialVersionUID = 1L;

    public SchemaID() {
    }

    public SchemaID(String value) {
        super(value);
    }

    public SchemaID(SchemaID other) {
        super(other);
    }
}
