package com.rsa.reportframework.common;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * The value given to one input parameter of a report query. A parameter with
 * several values holds them as an Object[].
 */
public class ParameterValue implements Serializable, Cloneable {

    private static final long serialVersionUID = -5265404322557938263L;

    private GUID parameterID;

    private String name;

    private String displayText;

    /**
     * Either a single value or an Object[] of values; clone copies only an Object[] value into a
     * new array.
     */
    private Object value;

    public GUID getParameterID() {
        return parameterID;
    }

    public void setParameterID(GUID parameterID) {
        this.parameterID = parameterID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The copy shares the value object; an Object[] value is copied into a new array.
     */
    @Override
    public Object clone() {
        try {
            ParameterValue copy = (ParameterValue) super.clone();
            if (value instanceof Object[]) {
                // Only the outer array is copied and its elements stay shared; a primitive array
                // such as int[] is not an Object[], so it is shared too.
                copy.value = ((Object[]) value).clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
