package com.rsa.common.search;

import java.util.Calendar;

/**
 * The class represents a simple item. A simple item is made with a
 * match type, the attribute and an optional value.
 *
 */
public class Simple implements Item {
    private static final long serialVersionUID = 3474186190114873144L;
    public com.rsa.common.search.Type type;

	public String attr;

    public Object value;

    /**
     * Defaults to true for every Simple built here. No code in this package reads it.
     */
    public boolean core = true;

    /**
     * The no-argument constructor leaves type, attr and value null, and accept throws until
     * setType is called.
     */
    public Simple(){}

    /**
     * This constructor is package-private, so outside code goes through the Filter factories.
     * Unlike setValue, it stores a Calendar as is, without converting it.
     */
    Simple(com.rsa.common.search.Type type, String attr, Object value) {
        this.type = type;
        this.attr = attr;
        this.value = value;
    }

    public com.rsa.common.search.Type getType() {
        return this.type;
    }

    public void setType(com.rsa.common.search.Type type) {
        this.type = type;
    }

    public String getAttr() {
        return this.attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public Object getValue() {
        return this.value;
    }

    /**
     * A Calendar is reduced to its Date via getTime(), which drops the time zone. Every other
     * value, including null, is stored unchanged.
     */
    public void setValue(Object value) {
    	// calendars are stored as their date
    	if(value instanceof Calendar){
    		// getTime() yields a new Date for the calendar's instant, so later changes to the
    		// Calendar do not reach the stored value.
    		this.value = ((Calendar)value).getTime();
    	}else{
    		this.value = value;
    	}
    }

    public boolean isCore() {
        return this.core;
    }

    public void setCore(boolean core) {
        this.core = core;
    }

    /**
     * Visiting the operator before the item means a visitor knows the comparison kind before it
     * handles attr and value. If type is null this throws a NullPointerException.
     */
    public Object accept(FilterVisitor that) {
        // control visiting order : type first
        type.accept(that);
        return that.visitSimple(this);
    }

    /**
     * Equivalent when the other item is a Simple of the same type class on the same attribute;
     * the value is not compared.
     */
    public boolean equalIgnoreValue(Object obj, boolean compareOrder) {
        if (!(obj instanceof Simple)) {
            return false;
        }
        Simple other = (Simple) obj;
        // Both types null counts as a match. If only one is null, or the runtime classes differ,
        // the items are not equivalent. Two Type instances of the same class match whatever state
        // they hold.
        if (type == null ? other.type != null : other.type == null || type.getClass() != other.type.getClass()) {
            return false;
        }
        // attr is compared null-safely. compareOrder has no effect on a single item.
        return attr == null ? other.attr == null : attr.equals(other.attr);
    }

    @Override
    public String toString() {
        return "Simple{" +
                "type=" + type +
                ", attr='" + attr + '\'' +
                ", value=" + value +
                ", core=" + core +
                '}';
    }
}
