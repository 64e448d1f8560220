package com.rsa.common.search;

/**
 * An abstract implementation of {@link FilterVisitor}. There is one
 * visit method per concrete implementation.
 * 
 */

public abstract class AbstractFilterVisitor implements FilterVisitor {
    /**
     * Serialization ID.
     */
    private static final long serialVersionUID = 1L;

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitFilter(com.rsa.common.search.Filter)
     */
    public Object visitFilter(final Filter aFilter) {
        // Default for every node is to return the node itself. Subclasses override only the kinds
        // they handle.
        return aFilter;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitAnd(com.rsa.common.search.And)
     */
    public Object visitAnd(final And and) {
        // Does not visit the operands. Any recursion into children belongs to the node's accept or
        // to an override.
        return and;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitOr(com.rsa.common.search.Or)
     */
    public Object visitOr(final Or or) {
        return or;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitNot(com.rsa.common.search.Not)
     */
    public Object visitNot(final Not not) {
        return not;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitEqual(com.rsa.common.search.Equal)
     */
    public Object visitEqual(final Equal equal) {
        return equal;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitApprox(com.rsa.common.search.Approx)
     */
    public Object visitApprox(final Approx approx) {
        return approx;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitPresent(com.rsa.common.search.Present)
     */
    public Object visitPresent(final Present present) {
        return present;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitLike(com.rsa.common.search.Like)
     */
    public Object visitLike(final Like like) {
        return like;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitGreater(com.rsa.common.search.Greater)
     */
    public Object visitGreater(final Greater greater) {
        return greater;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitLess(com.rsa.common.search.Less)
     */
    public Object visitLess(final Less less) {
        return less;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitIn(com.rsa.common.search.In)
     */
    public Object visitIn(final In in) {
        return in;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitSimple(com.rsa.common.search.Simple)
     */
    public Object visitSimple(final Simple simple) {
        // Returns the Simple node unchanged. Its Type and value are not visited from here.
        return simple;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitEmpty(com.rsa.common.search.Empty)
     */
    public Object visitEmpty(final Empty empty) {
        // Empty nodes are returned as is, the same as every other default.
        return empty;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitGreaterThanEqual(com.rsa.common.search.GreaterThanEqual)
     */
    public Object visitGreaterThanEqual(final GreaterThanEqual greaterThanEqual) {
        return greaterThanEqual;
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.FilterVisitor#visitLessThanEqual(com.rsa.common.search.LessThanEqual)
     */
    public Object visitLessThanEqual(final LessThanEqual lessThanEqual) {
        return lessThanEqual;
    }

}
