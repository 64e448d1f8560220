/*
 * Holds one comparison between a fixed value and a variable, with the operator stored as a
 * ScopeOperator char. Containment here is plain equality, so one unit covers another only when
 * variable, operator and value all match. cloneSelf builds a new unit around the same variable and
 * value objects.
 */
package com.rsa.ims.condition.scope;

class ScopeLVUnit extends ScopeUnit {
    private char op;

    private Object value = null;

    public char getOp() {
        return op;
    }

    public void setOp(char op) {
        this.op = op;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the value first, then the operator name, then the variable, for example "{5 LT
        // x}"; both value and variable must be non-null here.
        return "{" + value.toString() + " " + ScopeOperator.getOpStr(op) + " "
                + getVariable().toString() + "}";
    }

    @Override
    boolean contains(ScopeUnit unit) {
        return this.equals(unit);
    }

    @Override
    ScopeUnit cloneSelf() {
        ScopeLVUnit cloned = new ScopeLVUnit();
        cloned.setVariable(getVariable());
        cloned.setValue(value);
        cloned.setOp(op);
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ScopeLVUnit))
            return false;
        if (this == obj)
            return true;
        ScopeLVUnit other = (ScopeLVUnit) obj;
        return (getVariable() == null ? other.getVariable() == null
                : getVariable().equals(other.getVariable()))
                && op == other.op
                && (value == null ? other.value == null : value
                        .equals(other.value));
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
