package com.rsa.common.search;

/**
 * This class implements the PRESENT filter type.
 */
public class Present implements Type {
    /**
     * This field holds the serial version ID.
     */
    @SuppressWarnings("compatibility:-483337431182471623")
    private static final long serialVersionUID = -483337431182471623L;

    // implements Visitor.accept
    public Object accept(final FilterVisitor that) {
        // Dispatches to visitPresent and returns whatever that visitor method produces.
        return that.visitPresent(this);
    }

    // overrides Object.toString
    @Override
    public String toString() {
        // Printed after the attribute name, e.g. "name != null".
        return " != null";
    }
}
