/*
 * Stand-in for com.altova.types.SchemaTypeException, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.types;

/**
 * A text does not hold a value of the schema type.
 */
public class SchemaTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SchemaTypeException(String message) {
        super(message);
    }

    public SchemaTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
