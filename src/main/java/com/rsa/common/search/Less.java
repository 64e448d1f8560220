package com.rsa.common.search;

/**
 * This class implements the LESS THAN filter type.
 */
public class Less implements Type {
    /**
     * This field holds the serial version ID.
     */
    @SuppressWarnings("compatibility:-8087149991197380431")
    private static final long serialVersionUID = 6295324990450375834L;

    // implements Visitor.accept
    public Object accept(final FilterVisitor that) {
        // Dispatches to visitLess and returns whatever that visitor method produces.
        return that.visitLess(this);
    }

    // overrides Object.toString
    @Override
    public String toString() {
        // The surrounding spaces let this text sit between operands when a filter is printed.
        return " < ";
    }
}
