/*
 * Holds one comparison between two variables joined by a ScopeOperator char. Containment is plain
 * equality, and cloneSelf builds a new unit around the same two variable objects.
 */
package com.rsa.ims.condition.scope;

class ScopeVVUnit extends ScopeUnit {
    private char op;

    private ScopeVariable variable2 = null;

    public char getOp() {
        return op;
    }

    public void setOp(char op) {
        this.op = op;
    }

    public ScopeVariable getVariable2() {
        return variable2;
    }

    public void setVariable2(ScopeVariable variable2) {
        this.variable2 = variable2;
    }

    @Override
    public String toString() {
        // Prints "{x EQ y}" style text; both variables must be non-null here.
        return "{" + getVariable().toString() + " " + ScopeOperator.getOpStr(op)
                + " " + variable2.toString() + "}";
    }

    @Override
    boolean contains(ScopeUnit unit) {
        return this.equals(unit);
    }

    @Override
    ScopeUnit cloneSelf() {
        ScopeVVUnit cloned = new ScopeVVUnit();
        cloned.setVariable(getVariable());
        cloned.setVariable2(variable2);
        cloned.setOp(op);
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ScopeVVUnit))
            return false;
        if (this == obj)
            return true;
        ScopeVVUnit other = (ScopeVVUnit) obj;
        // A null variable on either side matches only a null in the same position, and op must be
        // the identical char.
        return (getVariable() == null ? other.getVariable() == null
                : getVariable().equals(other.getVariable()))
                && op == other.op
                && (variable2 == null ? other.variable2 == null
                        : variable2.equals(other.variable2));
    }

    @Override
    public int hashCode() {
        // The hash is derived from the fields compared in equals.
        int result = getVariable() == null ? 0 : getVariable().hashCode();
        // The op char is widened to its numeric code. Because 31 squared is odd, two units with
        // the same variables but different ops always get different hashes, even after int
        // overflow.
        result = 31 * result + op;
        result = 31 * result + (variable2 == null ? 0 : variable2.hashCode());
        return result;
    }
}
