package com.rsa.ims.condition.impl;

import com.rsa.ims.condition.RuntimeValueProvider;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * Node for AND, OR and Not, with getType() giving the node's operator. In doOp, 'd' is AND, 'e' is
 * OR and 'f' negates the first operand.
 */
public class BooleanOp extends OperatorBase {
    private static TraceLog trace = 
        TraceLog.getTraceLogger( BooleanOp.class );

    private static final TypeRule[] BOOLEAN_OP_RULE = {
                        new TypeRule(new char[]{}, '\u01f4')
    };
    
    @Override
    protected TypeRule[] getRules(char op) {
        return BOOLEAN_OP_RULE;
    }

    /*
     * Given the Boolean short-circuit operators, special steps need to be taken for the evaluation
     * of its children. child(0) is evaluated first, the rest of its children are evaluated until
     * the result for the current node is found. 
     * Short circuit will happen when:
     * 1. the operator is && and any of its child node's evaluated result is false
     * 2. the operator is || and any of its child node's evaluated result is true
     */
    @Override
    public Object evaluate(RuntimeValueProvider pr) {
        
        // Handle the 1st child, Not has the only one
        Node n = getChild(0);
        Object result = n.evaluate(pr);

        int numKids = getNumberOfChildren();
        if(numKids == 1)
        {
            // This is Not
            result = doOp(result, null, 0);      
        }
        else
        {
            // This is AND or OR
            for(int i = 1; i < numKids; i++)
            {
                // check whether to do short-circuit
                if('d' == getType())
                {
                    // Only a Boolean false short-circuits. An ErrorValue result so far does not,
                    // so the remaining children are still evaluated and doOp decides.
                    if((result instanceof Boolean) && (((Boolean)result).booleanValue() == false))
                    {
                        // Found none-true value for AND, just return false
                        return new Boolean(false);
                    }
                }
                else if('e' == getType())
                {
                    if((result instanceof Boolean) && (((Boolean)result).booleanValue() == true))
                    {
                        // Found non-false value for OR, just return true
                        return new Boolean(true);
                    }
                }
                
                Node nk = getChild(i);
                Object v2 = null;
                // A null child is passed on as a null operand, which doOp counts as false when the
                // first operand is a Boolean.
                if(nk != null)
                {
                    v2 = nk.evaluate(pr);
                }

                result = doOp(result, v2, i - 1);
            }
        }

        return result;
    }

    @Override
    Object performOperation(Object op1, Object op2, int opIdx) {
        return doOp(op1, op2, getType());
    }

    /**
     * Operands must be Boolean or ErrorValue, and the second may also be null. Any other type
     * throws ClassCastException, and a null first operand throws NullPointerException.
     */
    public static Object doOp(Object s1, Object s2, char op) {
        // check for error values
        if ((s1 instanceof ErrorValue) || (s2 instanceof ErrorValue))
        {
            // An error on one side does not spoil a decided result: ErrorValue || true gives true,
            // and ErrorValue && false gives false. Every other mix gives an ErrorValue.
            if(('e' == op))
            {
                // Check short-circuit for OR
                if((s1 instanceof Boolean) && (((Boolean)s1).booleanValue() == true))
                    return new Boolean(true);                
                
                if((s2 instanceof Boolean) && (((Boolean)s2).booleanValue() == true))
                    return new Boolean(true);
            }
            
            if(('d' == op))
            {
                // Check short-circuit for AND
                if((s1 instanceof Boolean) && (((Boolean)s1).booleanValue() == false))
                    return new Boolean(false);                
                
                if((s2 instanceof Boolean) && (((Boolean)s2).booleanValue() == false))
                    return new Boolean(false);
            }

            return new ErrorValue(s1, s2);
        }

        boolean result;
        boolean b1 = ((Boolean)s1).booleanValue();
        boolean b2 = false;
        if (s2 != null)
            b2 = ((Boolean)s2).booleanValue();

        switch (op){
            case 'f':
                result = !b1;
                break;
            case 'd':
                result = b1 && b2;
                break;
            case 'e':
                result = b1 || b2;
                break;
            default:{
                result = false;
                // An unknown operator is logged and yields false rather than throwing.
                trace.log( Level.ERROR, "Invalid operator found: " + op);
            }                  
        }
        // A new Boolean is built on every call, so results must be compared with equals, not ==.
        return new Boolean(result);
    }    
}
