package com.rsa.common.search;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class represents the logical NOT operation, and is used
 * to negate the contents of the attached filter.
 */
public class Not implements Comp {
    /**
     * This field holds the serial version ID.
     */
    @SuppressWarnings("compatibility:2206260672943184952")
    private static final long serialVersionUID = 2206260672943184952L;

    /**
     * The negated filter; it stays null after the default constructor until setRhs is called.
     */
    private Filter rhs;

    /**
     * This is the default constructor.
     */
    public Not() {
    }

    /**
     * Package-private and unchecked, so a null operand can be stored here as well as through the
     * default constructor.
     */
    Not(Filter rhs) {
        this.rhs = rhs;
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
        // The child is visited before visitNot, so the visitor sees the operand first; the child's
        // result is discarded. A null rhs throws NullPointerException here.
        rhs.accept(that);
        return that.visitNot(this);
    }

    // overrides Object.toString
    @Override
    public String toString() {
        // A null rhs prints as "!null".
        return new StringBuilder().append('!').append(rhs).toString();
    }

    // overrides Object.hashCode
    @Override
    public int hashCode() {
        // Only rhs feeds the hash, matching equals, so equal Not objects hash alike.
        return new HashCodeBuilder(31, 303)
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
        // An exact class match, not instanceof, so a subclass never equals a plain Not.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Not other = (Not) obj;
        // EqualsBuilder is null-safe, so two Not objects that both hold a null rhs are equal.
        return new EqualsBuilder()
                .append(rhs, other.rhs)
                .isEquals();
    }

    // implements Comp.equalIgnoreValue
    public boolean equalIgnoreValue(Object other, boolean compareOrder) {
        if (other == null) {
            return false;
        }
        // Another Not matches when its rhs matches this rhs, ignoring values.
        if (!(other instanceof Not)) {
            return false;
        }
        Filter otherRhs = ((Not) other).rhs;
        // Two null operands count as equivalent. If only one side is null they are not, and no
        // call is made on null.
        if (rhs == null || otherRhs == null) {
            return rhs == otherRhs;
        }
        // compareOrder is passed through unchanged, so any ordering rule applies only inside the
        // negated filter.
        return rhs.equivalentIgnoreValue(otherRhs, compareOrder);
    }
}
