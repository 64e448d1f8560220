package com.rsa.common.search;

import java.io.Serializable;

/**
 * This interface defines the filter visitor defined by the
 * "GoF" Visitor pattern for process traversing the filter tree
 */
interface Visitor extends Serializable {
    /**
     * This method defines the processing contract for the filter
     * visitor pattern.
     *
     * @param that The visitor implementation.
     */
    Object accept(FilterVisitor that);
}
