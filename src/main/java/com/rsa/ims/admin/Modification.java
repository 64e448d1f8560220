/*
 * Pairs an Attribute with an operation code, ADD 1, REPLACE 2 or REMOVE 3, and offers static
 * factories for each code. The name and value getters and setters all delegate to the held
 * Attribute.
 */
package com.rsa.ims.admin;

public final class Modification {
    private Attribute attribute;
    private int operation;
    public static final int ADD = 1;
    public static final int REMOVE = 3;
    public static final int REPLACE = 2;

    /**
     * The attribute is stored by reference, so setName and setValue also change the caller's
     * Attribute. op is not checked, so a code outside 1 to 3 makes every isOperation method return
     * false.
     */
    public Modification(int op, Attribute attr) {
        this.attribute = attr;
        this.operation = op;
    }

    public Modification(int op, String name, Object[] vals) {
        this.attribute = new Attribute(name, vals);
        this.operation = op;
    }

    /**
     * Wraps the value in a one-element array, so add(name, v) gives values {v}. An uncast null
     * argument selects the Object[] overload instead.
     */
    public Modification(int op, String name, Object val) {
        this(op, name, new Object[] {val});
    }

    public static Modification add(Attribute attr) {
        return new Modification(ADD, attr);
    }

    public static Modification add(String name, Object[] values) {
        return new Modification(ADD, name, values);
    }

    public static Modification add(String name, Object value) {
        return new Modification(ADD, name, value);
    }

    public static Modification replace(Attribute attr) {
        return new Modification(REPLACE, attr);
    }

    public static Modification replace(String name, Object[] values) {
        return new Modification(REPLACE, name, values);
    }

    public static Modification replace(String name, Object value) {
        return new Modification(REPLACE, name, value);
    }

    public static Modification remove(Attribute attr) {
        return new Modification(REMOVE, attr);
    }

    public static Modification remove(String name, Object[] values) {
        return new Modification(REMOVE, name, values);
    }

    public static Modification remove(String name, Object value) {
        return new Modification(REMOVE, name, value);
    }

    public Attribute getAttribute() {
        return this.attribute;
    }

    public boolean isOperationAdd() {
        return this.operation == ADD;
    }

    public boolean isOperationRemove() {
        return this.operation == REMOVE;
    }

    public boolean isOperationReplace() {
        return this.operation == REPLACE;
    }

    public int getOperation() {
        return this.operation;
    }

    /**
     * These accessors need a non-null attribute, which only the Attribute-taking constructor can
     * leave unset.
     */
    public String getName() {
        return this.attribute.getName();
    }

    public void setName(String name) {
        this.attribute.setName(name);
    }

    public Object[] getValues() {
        return this.attribute.getValues();
    }

    public Object getValue() {
        return this.attribute.getValue();
    }

    public void setValue(Object val) {
        this.attribute.setValue(val);
    }

    @Override
    public String toString() {
        return "Modification{" + "attribute=" + attribute + ", operation=" + operation + '}';
    }
}
