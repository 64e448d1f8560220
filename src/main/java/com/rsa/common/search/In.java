package com.rsa.common.search;

/**
 * This class implements the IN type.
 */
public class In implements Type {
    /**
     * This field holds the serial version ID.
     */
    private static final long serialVersionUID = 20100515L;

    // implements Visitor.accept
    public Object accept(final FilterVisitor that) {
        // Dispatches to visitIn so a visitor can treat IN differently from the other filter types;
        // the visitor's result is returned unchanged.
        return that.visitIn(this);
    }

    // overrides Object.toString
    @Override
    public String toString() {
        // The surrounding spaces let this text sit between operands when a filter is printed.
        return " IN ";
    }
}
