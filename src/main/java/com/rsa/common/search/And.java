package com.rsa.common.search;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class represents the logical AND operation of two filters.
 */
public class And implements Comp {
    /**
     * This field holds the serial version ID.
     */
    private static final long serialVersionUID = -2473513227961093170L;

    /**
     * The left operand.
     */
    private Filter lhs;

    /**
     * The right operand.
     */
    private Filter rhs;

    /**
     * This is the default constructor.
     */
    public And() {
    }

    /**
     * The constructor is package-private and does not check its arguments, so a null operand is
     * stored as given. accept and equalIgnoreValue then throw NullPointerException on it, while
     * toString prints "null".
     */
    And(Filter lhs, Filter rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    /**
     * Gets the LHS filter composite.
     *
     * @return The LHS filter composite.
     */
    public Filter getLhs() {
        return lhs;
    }

    /**
     * Sets the LHS filter composite.
     *
     * @param lhs The LHS filter composite to set.
     */
    public void setLhs(Filter lhs) {
        this.lhs = lhs;
    }

    /**
     * Gets the RHS filter composite.
     *
     * @return The RHS filter composite.
     */
    public Filter getRhs() {
        return rhs;
    }

    /**
     * Sets the RHS filter composite.
     *
     * @param rhs The RHS filter composite to set.
     */
    public void setRhs(Filter rhs) {
        this.rhs = rhs;
    }

    // implements Visitor.accept
    public Object accept(final FilterVisitor that) {
        // Operands are visited left then right before visitAnd, so stack based visitors find the
        // right operand on top.
        lhs.accept(that);
        rhs.accept(that);
        return that.visitAnd(this);
    }

    // overrides Object.toString
    @Override
    public String toString() {
        // No parentheses are added. An And whose left operand is an Or of a and b, with right
        // operand c, prints "a || b && c".
        return new StringBuilder().append(lhs).append(" && ").append(rhs).toString();
    }

    // overrides Object.hashCode
    @Override
    public int hashCode() {
        // Both operands feed the hash in order, matching equals. The seeds differ from those in
        // Or, so an And and an Or over the same operands normally hash apart.
        return new HashCodeBuilder(17, 101)
                .append(lhs)
                .append(rhs)
                .toHashCode();
    }

    // overrides Object.equals
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This is an exact class match, so a subclass of And never equals a plain And.
        // equalIgnoreValue uses instanceof instead.
        if (getClass() != obj.getClass()) {
            return false;
        }
        And other = (And) obj;
        // EqualsBuilder compares the operands with their own equals and treats two null operands
        // as equal.
        return new EqualsBuilder()
                .append(lhs, other.lhs)
                .append(rhs, other.rhs)
                .isEquals();
    }

    // implements Comp.equalIgnoreValue
    public boolean equalIgnoreValue(Object obj, boolean compareOrder) {
        if (!(obj instanceof And)) {
            return false;
        }
        And other = (And) obj;
        // The in-order pairing is tried first. A null lhs or rhs on this side throws
        // NullPointerException.
        if (lhs.equivalentIgnoreValue(other.lhs, compareOrder) && rhs.equivalentIgnoreValue(other.rhs, compareOrder)) {
            return true;
        }
        // Without order, the operands may also match crosswise.
        return !compareOrder && lhs.equivalentIgnoreValue(other.rhs, compareOrder)
                && rhs.equivalentIgnoreValue(other.lhs, compareOrder);
    }
}
