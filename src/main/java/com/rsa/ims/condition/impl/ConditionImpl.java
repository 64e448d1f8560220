/*
 * Wraps the root of a parsed expression tree and reduces its evaluation to a boolean. evaluate
 * asks the root for a value using the runtime provider. A Boolean is returned directly, while an
 * ErrorValue or any other type is logged with the expression text and thrown as
 * EvaluationException. validate type-checks the tree and then applies the optional grammar filter.
 * A null root stands for an empty condition, which evaluates to true.
 */
package com.rsa.ims.condition.impl;

import com.rsa.ims.condition.AttributeDataTypes;
import com.rsa.ims.condition.Condition;
import com.rsa.ims.condition.EvaluationException;
import com.rsa.ims.condition.GrammarFilter;
import com.rsa.ims.condition.InvalidConditionException;
import com.rsa.ims.condition.RuntimeValueProvider;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.HashSet;
import java.util.Set;

public class ConditionImpl implements Condition {
	private static TraceLog traceLog = TraceLog.getTraceLogger( ConditionImpl.class );
	
    /**
     * May be null; every method checks for that before walking the tree.
     */
    private final Node root;
    private String expString;

    public Node getRoot() {
        return root;
    }

	public String getExpString() {
		return expString;
	}

	public void setExpString(String expString) {
		this.expString = expString;
	}

    public ConditionImpl(Node n) {
        this.root = n;
    }

    /**
     * Falls back to bval when evaluation throws anything, including EvaluationException and
     * runtime exceptions raised inside the tree.
     */
    public boolean evaluate(RuntimeValueProvider pr, boolean bval){
        try{
            return evaluate(pr);
        }
        catch(Exception e){
            return bval;
        }
    }

    public boolean evaluate(RuntimeValueProvider pr) throws EvaluationException{
        // if the root is NULL which means all fields are don't care
        if(root == null)
        {
            return true;
        }

        Object result = root.evaluate(pr);
        if (result instanceof Boolean) 
            return ((Boolean)result).booleanValue();
        else if (result instanceof ErrorValue){
            ErrorValue error = (ErrorValue)result;
			// The error bits are expanded into readable reasons for the log only; the thrown
			// exception carries just the expression text.
			traceLog.log(Level.ERROR, "Error evaluating expression:" +
													expString + ". "
													+ convertErrorCodeToString(error.getErrorCode()));
            throw new EvaluationException(expString);
        }
        else{
			traceLog.log(Level.ERROR, "Error evaluating expression:" + expString);
            throw new EvaluationException(expString);
        }
    }

    /**
     * An empty condition yields an empty set; otherwise the nodes add each variable name they find
     * into this shared set, so duplicates collapse.
     */
    public Set<String> getReferencedVariableNames() {
        HashSet<String> resultSet = new HashSet<String>();
        if(root != null)
        {
            root.findAllVariables(resultSet);
        }

        return resultSet;
    }
    
    /**
     * Each set bit appends one line, so a combined code lists several reasons; e.g. 17 (16|1)
     * yields both the missing-value and local-IP messages.
     */
    private String convertErrorCodeToString(int errorCode) {
        StringBuffer buf = new StringBuffer("\n");
        
        if((errorCode&1) == 1)
            buf.append("Some runtime values are not provided.\n");
        if((errorCode&2) == 2)
            buf.append("Some runtime values cause arithmatic error such as divide by zero or overflow.\n");
        if((errorCode&4) == 4)
            buf.append("Some runtime values cause null pointer exception.\n");
        if((errorCode&8) == 8)
            buf.append("Some runtime value types are incorrect.\n");
		if((errorCode&16) == 16)
        	buf.append("Failed to get local IP address.\n");
        if((errorCode&32) == 32)
        	buf.append("Unexpected operator found, check log.\n");
        if((errorCode&64) == 64)
        	buf.append("Unknown error, check log.\n");
        	
        return buf.toString();
    }

    void validate(AttributeDataTypes entity,GrammarFilter filter)
            throws InvalidConditionException {
        if (root != null){
            if(root.validate(entity) != '\u01f4')
            {
                throw new InvalidConditionException("Condition must could not be evaluated to a boolean type", "INVALID_CONDITION_NON_BOOLEAN_RESULT", null);
            }
			checkFilter(filter);
        }
    }

	private void checkFilter(GrammarFilter filter) throws InvalidConditionException {
		// A null filter means no operator or data-type restriction.
		if((filter == null) || (root == null))
			return;

		char[] flst = filter.getOperators();
		char[] dlst = filter.getDataTypes();

		root.checkFilter(flst, dlst);		
    }
     
    public void display() {
        if(root == null)
        {
            System.out.println("Empty condition");
        }
        else
        {
            root.dump("");
        }
    }
}
