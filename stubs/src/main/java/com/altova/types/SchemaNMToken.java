/*
 * Stand-in for com.altova.types.SchemaNMToken, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.types;

/**
 * An xs:NMTOKEN value.
 */
public class SchemaNMToken extends SchemaString {

    private static final long serialVersionUID = 1L;

    public SchemaNMToken() {
    }

    public SchemaNMToken(String value) {
        super(value == null ? null : value.trim());
    }

    public SchemaNMToken(SchemaNMToken other) {
        super(other);
    }
}
