package com.rsa.ims.condition.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class StringOp extends OperatorBase {
    private static TraceLog trace = TraceLog.getTraceLogger(StringOp.class);

    private static final TypeRule [] SW_EW_CT_RULE = new TypeRule[]{ new TypeRule(new char[]{}, '\u01f4') };

    private static final TypeRule [] TU_TL_RULE = new TypeRule[]{ new TypeRule(new char[]{}, '\u01f7') };

    /**
     * Return the possibile rules (data type combinations and relevant result) for the operator.
     * Get rule based on the type of the operator passed in. Return {@link #TU_TL_RULE} for <code>toUpper</code>
     * or <code>toLower</code> operators.
     * 
     * @param typeOfOperator The type value of operator passed in.
     * @return The list of possible data type combinations.
     */
    protected TypeRule[] getRules(char typeOfOperator){
        if(typeOfOperator == 'v' ||
           typeOfOperator == 'w')
            return TU_TL_RULE;
        else //SW_EW_CT_RULE
            return SW_EW_CT_RULE;
    }

    /**
     * Perform the operation for the value passed in.
     * 
     * @param  leftValue  The left value
     * @param  rightValue The right value
     * @param  index      The operation index (the index of the operator operations)
     *
     * @return  The result value
     */
    Object performOperation(Object leftValue, Object rightValue, int index){
        return doOp(leftValue, rightValue, getType());
    }

    /**
     * Perform the operation for the value passed in.
     * 
     * @param  leftValue  The left value
     * @param  rightValue The right value
     * @param  operator      The operator ineeded for the operation.
     *
     * @return  The result value of the operation.
     */
    public static Object doOp(Object leftValue, Object rightValue, char operator){
        //if one of them is an error value, return the error value
        if(leftValue instanceof ErrorValue || rightValue instanceof ErrorValue)
            return new ErrorValue(leftValue, rightValue);

        String leftStr = (String) leftValue;
        String rightStr = (String) rightValue;

        switch (operator){
            case 'm':
                return new Boolean(leftStr.startsWith(rightStr));
            case 'n':
                return new Boolean(leftStr.endsWith(rightStr));
            case 'o':
                return new Boolean(leftStr.indexOf(rightStr)>=0);
            case 'v':
                return leftStr.toUpperCase();
            case 'w':
                return leftStr.toLowerCase();
            default:
                trace.log(Level.ERROR, "Invalid operator found: " + operator);
                return new ErrorValue(64);
        }
    }
}
