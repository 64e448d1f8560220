package com.rsa.common.search;

/**
 * A simple interface that adds an equalIgnoreValue
 * method.
 */
interface Equivalent
{
    /**
     * Object equality while ignoring the value.
     * @param obj  The object to compare
     * @param compareOrder  Determines whether to compare order of 'and' and 'or' filters.
     * @return  Whether the other object is equivalent to this one
     */
    boolean equalIgnoreValue(Object obj, boolean compareOrder);
}
