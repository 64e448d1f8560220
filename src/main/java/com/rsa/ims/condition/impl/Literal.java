package com.rsa.ims.condition.impl;

import com.rsa.ims.condition.AttributeDataTypes;
import com.rsa.ims.condition.InvalidConditionException;
import com.rsa.ims.condition.RuntimeValueProvider;

/**
 * A constant of a condition: its value, with the data type the parser gave it.
 */
public class Literal extends Node {
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object evaluate(RuntimeValueProvider rtvp) {
        return value;
    }

    char validate(AttributeDataTypes types)
        throws InvalidConditionException {
        // No check is made against types; the type set when the literal was built is returned as
        // is.
        return getType();
    }

    public String getDisplayString() {
        // Strings are quoted without escaping inner quotes, and null shows as null.
        return (value instanceof String) ? "\"" + value + "\"" : String.valueOf(value);
    }

    public String toString() {
        return getDisplayString();
    }
}
