/*
 * Tests a left value against every element of a right-hand list or array, using one relational or
 * string comparison per element. Operators of the first group return TRUE at the first element
 * that matches, and those of the second group return FALSE at the first element that does not.
 * Each element check is delegated to RelationalOp.doOp or StringOp.doOp with a fixed inner
 * operator code. Type checking uses a single shared two-operand rule table, whatever the operator.
 */
package com.rsa.ims.condition.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ListOp extends OperatorBase {
    private static TraceLog trace = TraceLog.getTraceLogger(ListOp.class);

    /**
     * Each entry uses the two-operand constructor, so OperatorBase.validate accepts it only for
     * exactly two children whose types equal the pair exactly. Every entry yields the same result
     * type.
     */
    private static final TypeRule[] LIST_OP_RULE = new TypeRule[] {
        new TypeRule('\u01f7', '\u025b', '\u01f4'),
        new TypeRule('\u01f5', '\u0259', '\u01f4'),
        new TypeRule('\u01f5', '\u025a', '\u01f4'),
        new TypeRule('\u01f6', '\u025a', '\u01f4'),
        new TypeRule('\u01f6', '\u0259', '\u01f4'),
        new TypeRule('\u01fa', '\u025e', '\u01f4'),
        new TypeRule('\u01f4', '\u0258', '\u01f4'),
        new TypeRule('\u01f8', '\u025c', '\u01f4'),
        new TypeRule('\u01f9', '\u025d', '\u01f4'),
        new TypeRule('\u03ea', '\u025b', '\u01f4'),
        new TypeRule('\u03ea', '\u0259', '\u01f4'),
        new TypeRule('\u03ea', '\u025a', '\u01f4'),
        new TypeRule('\u03ea', '\u025a', '\u01f4'),
        new TypeRule('\u03ea', '\u0259', '\u01f4'),
        new TypeRule('\u03ea', '\u025e', '\u01f4'),
        new TypeRule('\u03ea', '\u0258', '\u01f4'),
        new TypeRule('\u03ea', '\u025c', '\u01f4'),
        new TypeRule('\u03ea', '\u025d', '\u01f4'),
        new TypeRule('\u03ea', '\u03eb', '\u01f4'),
        new TypeRule('\u01f7', '\u03eb', '\u01f4'),
        new TypeRule('\u01f5', '\u03eb', '\u01f4'),
        new TypeRule('\u01f5', '\u03eb', '\u01f4'),
        new TypeRule('\u01f6', '\u03eb', '\u01f4'),
        new TypeRule('\u01f6', '\u03eb', '\u01f4'),
        new TypeRule('\u01fa', '\u03eb', '\u01f4'),
        new TypeRule('\u01f4', '\u03eb', '\u01f4'),
        new TypeRule('\u01f8', '\u03eb', '\u01f4'),
        new TypeRule('\u01f9', '\u03eb', '\u01f4')
    };

    /**
     * The operator argument is ignored, so every list operator validates against the same table.
     */
    protected TypeRule[] getRules(char operator){
        return LIST_OP_RULE;
    }    
 
    /**
     * The index is unused and the node's own type selects the comparison. Exceptions thrown here,
     * such as ClassCastException for a right value that is neither an Object[] nor a List, are
     * turned into ErrorValues by OperatorBase.doOp.
     */
    Object performOperation(Object leftValue, Object rightValue, int index){
        return doOp(leftValue, rightValue, getType());
    }

    public static Object doOp(Object leftValue, Object rightValue, char operator){
        //if one of them is an error value, return the error value
        if(leftValue instanceof ErrorValue || rightValue instanceof ErrorValue)
            return new ErrorValue(leftValue, rightValue);

        List rightList;
        // A null list is rejected for every operator, including the equality forms, unlike
        // RelationalOp where null operands are legal for 'g' and 'h'.
        if(rightValue == null){
        	trace.log(Level.ERROR, "Null runtime value is invalid for List or Array type.");
        	return new ErrorValue(8);
        }
        // Arrays are wrapped as a list so that one iterator loop serves both input kinds.
        if(rightValue instanceof Object[])
        	rightList = Arrays.asList((Object[])rightValue);
        else
        	rightList = (List)rightValue;
        Iterator iterator = rightList.iterator();
        // This stays false unless an "all" case runs at least once. An empty list therefore gives
        // FALSE for both groups and never reaches the default error branch.
        boolean allTrue = false;
        while(iterator.hasNext()){
       		// The switch is re-evaluated per element, and each case consumes exactly one element
       		// through iterator.next().
       		switch (operator) {
            // operators that succeed as soon as one element matches
            case 'p':
       		// 'g' is equality in RelationalOp. For example, with left 5 and list [3, 5], the first
       		// element compares 5.0 with 3.0 and gives false, and the second gives true, so TRUE is
       		// returned.
       		case 'x':
                // Only an exact Boolean.TRUE counts, so an element whose comparison yields an
                // ErrorValue is treated as a non-match and the scan continues.
                if(Boolean.TRUE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'g')))
                    return Boolean.TRUE;
                break;
            case 'y':
                if(Boolean.TRUE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'h')))
                    return Boolean.TRUE;
                break;
            case 'z':
                if(Boolean.TRUE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'i')))
                    return Boolean.TRUE;
                break;
            case '{':
                if(Boolean.TRUE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'j')))
                    return Boolean.TRUE;
                break;
            case '|':
                if(Boolean.TRUE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'k')))
                    return Boolean.TRUE;
                break;
            case '}':
                if(Boolean.TRUE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'l')))
                    return Boolean.TRUE;
                break;
            case '~':
                // The StringOp codes are 'm' starts-with, 'o' contains and 'n' ends-with. A
                // non-String left value or element throws ClassCastException out of this method.
                if(Boolean.TRUE.equals(StringOp.doOp(leftValue, iterator.next(), 'm')))
                    return Boolean.TRUE;
                break;
            case '\u007f':
                if(Boolean.TRUE.equals(StringOp.doOp(leftValue, iterator.next(), 'o')))
                    return Boolean.TRUE;
                break;
            case '\u0080':
            	if(Boolean.TRUE.equals(StringOp.doOp(leftValue, iterator.next(), 'n')))
                    return Boolean.TRUE;
                break;
            // operators that fail as soon as one element does not match
            case '\u0096':
            	// This is set on every iteration, so reaching the final return with true means
            	// every element was checked and none returned FALSE.
            	allTrue = true;
                // Only an exact Boolean.FALSE fails the scan, so an ErrorValue from one element
                // does not stop it. With left 5 and list [3, 5], the first element already returns
                // FALSE.
                if(Boolean.FALSE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'g')))
                    return Boolean.FALSE;
                break;
            case '\u0097':
            	allTrue = true;
                if(Boolean.FALSE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'h')))
                    return Boolean.FALSE;
                break;
            case '\u0098':
            	allTrue = true;
                if(Boolean.FALSE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'i')))
                    return Boolean.FALSE;
                break;
            case '\u0099':
            	allTrue = true;
            	if(Boolean.FALSE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'j')))
                    return Boolean.FALSE;
                break;
            case '\u009a':
            	allTrue = true;
            	if(Boolean.FALSE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'k')))
                    return Boolean.FALSE;
                break;
            case '\u009b':
            	allTrue = true;
            	if(Boolean.FALSE.equals(RelationalOp.doOp(leftValue, iterator.next(), 'l')))
                    return Boolean.FALSE;
                break;
            case '\u009c':
            	allTrue = true;
            	if(Boolean.FALSE.equals(StringOp.doOp(leftValue, iterator.next(), 'm')))
                    return Boolean.FALSE;
                break;
            case '\u009d':
            	allTrue = true;
            	if(Boolean.FALSE.equals(StringOp.doOp(leftValue, iterator.next(), 'o')))
                    return Boolean.FALSE;
                break;
            case '\u009e':
            	allTrue = true;
            	if(Boolean.FALSE.equals(StringOp.doOp(leftValue, iterator.next(), 'n')))
                    return Boolean.FALSE;
                break;
            // This is reached only on the first element of a non-empty list.
            default:
                trace.log(Level.ERROR, "Invalid operator found: " + operator);
                return new ErrorValue(64);
            }
        }
        return allTrue?Boolean.TRUE:Boolean.FALSE; 
    }
}
