package com.rsa.ims.admin;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Represents an attribute (named list of values).
 *
 */
public final class Attribute {

    private String   name     = null;
    private Object[] values   = null;

    /**
     * Public default constructor.
     */
    public Attribute() {
    }

    /**
     * Returns an Attribute with the specified name.
     */
    public Attribute(final String name) {
        this.name = name;
    }

    /**
     * Returns an Attribute with the specified name and values.
     */
    public Attribute(final String name, final Object[] values) {
        this.name = name;
        this.values = values;
    }

    /**
     * Returns an Attribute with the specified name and single value.
     * Creates Array of values with length 1.
     */
    public Attribute(final String name, final Object value) {
        this.name = name;
        // Wrapping the value means a single null still yields a one-element array, not a null
        // array.
        this.values = new Object[] {value};
    }

    /**
     * String representation on JavaBean.
     */
    public String toString() {
        return "Attribute{"
                + "name='" + name + '\''
                + ", values=" + arrayToString(values)
                + '}';
    }

    /**
     * String representation of array.
     */
    private static String arrayToString(final Object[] array) {
        // Dump sorted...
        final SortedSet out = new TreeSet();
        // Values are sorted and deduplicated as strings, so output order differs from array order
        // and repeated values are printed once. A null array prints as an empty string.
        for (int i = 0; null != array && i < array.length; i++) {
            out.add(null != array[i] ? array[i].toString() : "null");
        }
        // Format
        final StringBuilder sb = new StringBuilder();
        for (final Iterator iter = out.iterator(); iter.hasNext();) {
           // Each entry is preceded by one space, so the result begins with a space whenever it is
           // not empty.
           sb.append(" ").append(iter.next());
        }
        return sb.toString();
    }

    /**
     * Get Name attribute.
     */
    public String getName() {
        return name;
    }

    /**
     * Set Name attribute.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get Value array.
     */
    public Object[] getValues() {
        return this.values;
    }

    /**
     * Set Value array.
     */
    public void setValues(Object[] values) {
        this.values = values;
    }

    /**
	 * This method returns the first value of the Attribute. If the values array
	 * is null, null is returned. Further, if multiple
	 * values are associated with the Attribute, only the first is returned by
	 * this method. Use getValues() to access all values.
	 *
	 * @return Object the value of this attribute. Can be null
	 */
	public Object getValue() {
		// An empty, non-null array throws ArrayIndexOutOfBoundsException here rather than
		// returning null.
		return (null != this.values ) ? this.values[0] : null;
	}

	/**
	 * This method sets the first value of the Attribute. Any values previously set
	 * are discarded.
	 * @param value
	 *            Value to be set in first item
	 */
	public void setValue(Object value) {
		// Replaces the whole array, so every value after the first is lost.
		this.values = new Object[] {value};
	}
}
