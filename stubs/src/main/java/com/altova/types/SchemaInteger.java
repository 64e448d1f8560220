/*
 * Stand-in for com.altova.types.SchemaInteger, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.types;

import java.math.BigInteger;

/**
 * An xs:integer value.
 */
public class SchemaInteger implements SchemaType {

    private static final long serialVersionUID = 1L;

    private final BigInteger value;

    public SchemaInteger() {
        this.value = null;
    }

    /**
     * @throws SchemaTypeException if the text is no integer
     */
    public SchemaInteger(String text) {
        try {
            this.value = text == null ? null : new BigInteger(text.trim());
        } catch (NumberFormatException e) {
            throw new SchemaTypeException("not an integer: " + text, e);
        }
    }

    public SchemaInteger(SchemaInteger other) {
        this.value = other == null ? null : other.value;
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
