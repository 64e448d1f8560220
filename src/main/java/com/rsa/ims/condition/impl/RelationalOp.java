package com.rsa.ims.condition.impl;

import java.net.InetAddress;

public class RelationalOp extends OperatorBase {
    private static final TypeRule [] EQ_NEQ_RULE = new TypeRule[]{
        new TypeRule('\u01f4', '\u01f4', '\u01f4'),
        new TypeRule('\u01f7', '\u01f7', '\u01f4'),
        new TypeRule('\u01f6', '\u01f6', '\u01f4'),
        new TypeRule('\u01f6', '\u01f5', '\u01f4'),
        new TypeRule('\u01f5', '\u01f5', '\u01f4'),
        new TypeRule('\u01f5', '\u01f6', '\u01f4'),
        new TypeRule('\u01f7', '\u01f7', '\u01f4'),
        new TypeRule('\u01f8', '\u01f8', '\u01f4'),
        new TypeRule('\u01f9', '\u01f9', '\u01f4'),
        new TypeRule('\u01fa', '\u01fa', '\u01f4'),
        new TypeRule('\u03ea', '\u01f7', '\u01f4'),
        new TypeRule('\u03ea', '\u01f5', '\u01f4'),
        new TypeRule('\u03ea', '\u01f6', '\u01f4'),
        new TypeRule('\u03ea', '\u01f8', '\u01f4'),
        new TypeRule('\u03ea', '\u01f9', '\u01f4'),
        new TypeRule('\u03ea', '\u01fa', '\u01f4'),
        new TypeRule('\u03ea', '\u01f4', '\u01f4'),
        new TypeRule('\u01f7', '\u03ea', '\u01f4'),
        new TypeRule('\u01f5', '\u03ea', '\u01f4'),
        new TypeRule('\u01f6', '\u03ea', '\u01f4'),
        new TypeRule('\u01f8', '\u03ea', '\u01f4'),
        new TypeRule('\u01f9', '\u03ea', '\u01f4'),
        new TypeRule('\u01fa', '\u03ea', '\u01f4'),
        new TypeRule('\u01f4', '\u03ea', '\u01f4'),
        new TypeRule('\u03ea', '\u03ea', '\u01f4')
    };

    private static final TypeRule [] NON_EQ_NEQ_RULE=new TypeRule[]{
        new TypeRule('\u01f7', '\u01f7', '\u01f4'),
        new TypeRule('\u01f6', '\u01f6', '\u01f4'),
        new TypeRule('\u01f6', '\u01f5', '\u01f4'),
        new TypeRule('\u01f5', '\u01f5', '\u01f4'),
        new TypeRule('\u01f5', '\u01f6', '\u01f4'),
        new TypeRule('\u01f7', '\u01f7', '\u01f4'),
        new TypeRule('\u01f8', '\u01f8', '\u01f4'),
        new TypeRule('\u01f9', '\u01f9', '\u01f4'),
        new TypeRule('\u01fa', '\u01fa', '\u01f4')
    };

    /**
     * Return the possibile rules (data type combinations and relevant result) for the operator.
     * Get rule based on the type of the operator passed in. Return {@link #EQ_NEQ_RULE} for <code>equals</code>
     * or <code>not equals</code> operators.
     * 
     * @param typeOfOperator The type value of operator passed in.
     * @return The list of possible data type combinations.
     */
    protected TypeRule[] getRules(char typeOfOperator){
        if(typeOfOperator == 'g' ||
           typeOfOperator == 'h')
            return EQ_NEQ_RULE;
        else
            return NON_EQ_NEQ_RULE;
    }

    /**
     * Perform the operation for values passed in.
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
     * Perform the operation for values and the operator type passed in.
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

        if(leftValue==null){
        	if('g'==operator)
        		return rightValue==null;
        	else if('h'==operator)
        		return rightValue!=null;
            else //throw off NullPointerException
            	throw new NullPointerException("Left operand is null");
        }
        if(rightValue==null){
        	if('g'==operator)
        		return Boolean.FALSE;
        	else if('h'==operator)
        		return Boolean.TRUE;
        	else //throw off NullPointerException
        		throw new NullPointerException("Right operand is null");
        }

        if(leftValue instanceof Boolean && rightValue instanceof Boolean
        		&&(operator=='g' || operator=='h')){
        	return (leftValue.equals(rightValue)^operator=='h')?Boolean.TRUE:Boolean.FALSE;
        }
        
        Comparable left, right;

        if(leftValue instanceof InetAddress && rightValue instanceof InetAddress){
            left = new ComparableIP4((InetAddress)leftValue);
            right = new ComparableIP4((InetAddress)rightValue);
        }else if(leftValue instanceof Number && rightValue instanceof Number){
            left = new Double(((Number)leftValue).doubleValue());
            right = new Double(((Number)rightValue).doubleValue());    
        }else{
            left = (Comparable)leftValue;
            right = (Comparable)rightValue;
        }

        //compare left and right operands
        int compResult = left.compareTo(right);
        boolean bResult;

        switch (operator){
            case 'g':
                bResult = compResult == 0;
                break;
            case 'h':
                bResult = compResult != 0;
                break;
            case 'i':
                bResult = compResult > 0;
                break;
            case 'j':
                bResult = compResult >= 0;
                break;
            case 'k':
                bResult = compResult < 0;
                break;
            case 'l':
                bResult = compResult <= 0;
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid operator found: "
                        + operator);                
        }
        return bResult;
    }
}
