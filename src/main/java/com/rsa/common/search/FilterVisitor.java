package com.rsa.common.search;

/**
 * Visitor interface (pattern).
 * 
 */
public interface FilterVisitor {
    /**
     * Visits a filter.
     * @param filter Filter
     * @return an Object
     */
    Object visitFilter(Filter filter);

    /**
     * Visits an And.
     * @param and And
     * @return an Object
     */
    Object visitAnd(And and);

    /**
     * Visits an Or.
     * @param or Or
     * @return an Object
     */
    Object visitOr(Or or);

    /**
     * Visits a Not.
     * @param not Not
     * @return an Object
     */
    Object visitNot(Not not);

    /**
     * Visits an Equal.
     * @param equal Equal
     * @return an Object
     */
    Object visitEqual(Equal equal);

    /**
     * Visits a Like.
     * @param like Like
     * @return an Object
     */
    Object visitLike(Like like);

    /**
     * Visits a Approx.
     * @param approx Approx
     * @return an Object
     */
    Object visitApprox(Approx approx);

    /**
     * Visits a Present.
     * @param present Present
     * @return an Object
     */
    Object visitPresent(Present present);

    /**
     * Visits a Greater.
     * @param greater Greater
     * @return an Object
     */
    Object visitGreater(Greater greater);

    /**
     * Visits a Less.
     * @param less Less
     * @return an Object
     */
    Object visitLess(Less less);

    /**
     * Visits an In.
     * @param in In
     * @return an Object
     */
    Object visitIn(In in);

    /**
     * Visits a Simple.
     * @param simple Simple
     * @return an Object
     */
    Object visitSimple(Simple simple);

    /**
     * Visits an Empty.
     * @param empty Empty
     * @return an Object
     */
    Object visitEmpty(Empty empty);

    /**
     * Visits a GreaterThanEqual.
     * @param greaterThanEqual GreaterThanEqual
     * @return an Object
     */
    Object visitGreaterThanEqual(GreaterThanEqual greaterThanEqual);

    /**
     * Visits a LessThanEqual.
     * @param lessThanEqual LessThanEqual
     * @return an Object
     */
    Object visitLessThanEqual(LessThanEqual lessThanEqual);
}
