package com.rsa.ims.admin.impl;

import com.rsa.ims.condition.GrammarFilter;

/**
 * Implementation of GrammarFilter; which in turn is used by Grammar class.
 *
 */
public class GrammarFilterImpl implements GrammarFilter {
    /**
     * The set of all allowed operators.
     */
    private static final char[] OPERATORS = new char[] {
        100,
        101,
        103,
        104,
        106,
        105,
        107,
        108,
        112,
        102,
        109,
        119,
        118,
    };

    /**
     * The set of all allowed datatypes.
     */
    private static final char[] DATATYPES = new char[] {
        500,
        600,
        504,
        604,
        502,
        602,
        501,
        601,
        506,
        606,
        503,
        603,
        505,
        605,
        1002,
        1003,
    };
    
    /**
     * @see com.rsa.ims.condition.GrammarFilter#getOperators()
     */
    public char[] getOperators() {
        // The same static array instance is returned on every call.
        return OPERATORS;
    }
    
    /**
     * @see com.rsa.ims.condition.GrammarFilter#getDataTypes()
     */
    public char[] getDataTypes() {
        // The same static array instance is returned on every call.
        return DATATYPES;
    }
}
