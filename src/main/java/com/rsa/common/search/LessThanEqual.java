package com.rsa.common.search;

/**
 * This class implements the LESS THAN OR EQUAL filter type. Use
 * this type for textual or numeric comparisons.
 */
public class LessThanEqual implements Type {
    /**
     * This field holds the serial version ID.
     */
    @SuppressWarnings("compatibility:8692180109757623354")
    private static final long serialVersionUID = -8948162349549005148L;

    // overrides Object.toString
    @Override
    public String toString() {
        // Printed as " <== ", not " <= ", so printed filters keep this exact text.
        return " <== ";
    }

    // implements Visitor.accept
    public Object accept(final FilterVisitor that) {
        // Dispatches to visitLessThanEqual and returns whatever that visitor method produces.
        return that.visitLessThanEqual(this);
    }
}
