package com.rsa.common.search;

/**
 * This class implements the LIKE operator.
 */
public class Like implements Type {
    /**
     * This field holds the serial version ID.
     */
    @SuppressWarnings("compatibility:-1690451106589276547")
    private static final long serialVersionUID = -6539598293222308427L;

    // implements Visitor.accept
    public Object accept(final FilterVisitor that) {
        // Dispatches to visitLike and returns whatever that visitor method produces.
        return that.visitLike(this);
    }

    // overrides Object.toString
    @Override
    public String toString() {
        // The surrounding spaces let this text sit between operands when a filter is printed.
        return " LIKE ";
    }
}
