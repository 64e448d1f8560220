/*
 * Stand-in for com.altova.types.SchemaBase64Binary, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.types;

import java.util.Base64;

/**
 * An xs:base64Binary value.
 */
public class SchemaBase64Binary implements SchemaType {

    private static final long serialVersionUID = 1L;

    private final byte[] value;

    public SchemaBase64Binary() {
        this.value = null;
    }

    /**
     * @param text base64 text; white space is ignored
     * @throws SchemaTypeException if the text is not base64
     */
    public SchemaBase64Binary(String text) {
        try {
            this.value = text == null ? null : Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new SchemaTypeException("not base64: " + text, e);
        }
    }

    public SchemaBase64Binary(byte[] value) {
        this.value = value == null ? null : value.clone();
    }

    public SchemaBase64Binary(SchemaBase64Binary other) {
        this.value = other == null ? null : other.value;
    }

    public byte[] getValue() {
        return value == null ? null : value.clone();
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public String toString() {
        return value == null ? "" : Base64.getEncoder().encodeToString(value);
    }
}
