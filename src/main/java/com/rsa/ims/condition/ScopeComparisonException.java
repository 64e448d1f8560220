/*
 * Checked exception holding only a message, declared by the scope comparison offered through
 * ConditionServiceImpl.
 */
package com.rsa.ims.condition;

public class ScopeComparisonException extends Exception {
    private static final long serialVersionUID = 6297488546957315205L;

    public ScopeComparisonException(String message)
    {
        super(message);
    }	
}
