/*
 * Evaluates a network-membership test. doOp casts the left value to an InetAddress and the right
 * value to an InetNetworkAddress, then returns whether the network contains the address. Error
 * operands are merged into a new ErrorValue. The operator char comes from the node type, not from
 * an index.
 */
package com.rsa.ims.condition.impl;

import com.rsa.common.InetNetworkAddress;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.net.InetAddress;

public class IPOp extends OperatorBase {
    private static TraceLog trace = 
        TraceLog.getTraceLogger( IPOp.class );

    private static final TypeRule[] IP_OP_RULE = {
                        new TypeRule('\u01fa', '\u01fe', '\u01f4'),  
    };

    @Override
    protected TypeRule[] getRules(char op) {
        return IP_OP_RULE;
    }

    @Override
    Object performOperation(Object op1, Object op2, int opIdx) {
        return doOp(op1, op2, getType());
    }

    public static Object doOp(Object s1, Object s2, char op) {
        // check for error values
        if ((s1 instanceof ErrorValue) || (s2 instanceof ErrorValue))
            return new ErrorValue(s1, s2);

        InetAddress left = (InetAddress)s1;
        InetNetworkAddress right = (InetNetworkAddress)s2;

        switch (op){
            // This is the only supported operator char; any other is logged and yields code 64.
            case '\u00a0':
                // true when the network on the right contains the address on the left
                if(right.contains(left))
                    return Boolean.TRUE;
                return Boolean.FALSE;
            default:{
                    trace.log( Level.ERROR, "Invalid operator found: " + op);
                    return new ErrorValue(64);
                }                  
        }
    }     
}
