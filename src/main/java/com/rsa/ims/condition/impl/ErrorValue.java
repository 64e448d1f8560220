/*
 * Carries a bitmask of error reasons through evaluation in place of a normal value; operators that
 * meet one merge codes with OR, so the final result lists every cause.
 */
package com.rsa.ims.condition.impl;

public class ErrorValue {
    // when adding more error codes here, also add them to ConditionImpl.convertErrorCodeToString(int)
    private int errorCode = 0; 
    
    public ErrorValue(int errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorValue(Object val) {
        errorCode = 0;
        if(val instanceof ErrorValue)
            errorCode = ((ErrorValue)val).getErrorCode();
    }

    /**
     * Non-error operands count as 0; e.g. codes 1 and 8 combine to 9, and an error paired with a
     * plain value keeps its own code.
     */
    public ErrorValue(Object val1, Object val2) {
        int errorCode1 = 0;
        int errorCode2 = 0;
        if(val1 instanceof ErrorValue)
            errorCode1 = ((ErrorValue)val1).getErrorCode();
        if(val2 instanceof ErrorValue)
            errorCode2 = ((ErrorValue)val2).getErrorCode();
        errorCode = errorCode1|errorCode2;
    }

	/**
	 * Adds a new reason on top of inherited ones; e.g. 2 with an operand holding 1 gives 3.
	 */
	public ErrorValue(int errorCode, Object val1, Object val2) {
        int errorCode1 = 0;
        int errorCode2 = 0;
        if(val1 instanceof ErrorValue)
            errorCode1 = ((ErrorValue)val1).getErrorCode();
        if(val2 instanceof ErrorValue)
            errorCode2 = ((ErrorValue)val2).getErrorCode();
        this.errorCode = errorCode|errorCode1|errorCode2;
	}

    public int getErrorCode(){
        return errorCode;
    }
}
