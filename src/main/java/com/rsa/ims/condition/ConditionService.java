package com.rsa.ims.condition;

public interface ConditionService {
	
	/**
	 * Compiles the given condition in string format
	 * without evaluating it (in the sense of probing actual value)
	 * 
	 * @param exp -- the given condition in string format
	 * @return compiled condition
	 * @throws InvalidConditionException
	 */
    Condition compile(String exp)
    	throws InvalidConditionException;
    
	/**
	 * Compiles the condition and validates it against
	 * given attribute data types. Since the validation
	 * considers runtime value types and operators
	 * allowed in the condition, this is much more
	 * restrictive than just compile. using compileAndValidate()
	 * should avoid runtime NullPointerException when running
	 * evaluate() in most cases.
	 * 
	 * NOTE: this does not load runtime values and only check
	 * 		variables appear in the condition is in the attributes.
	 * 
	 * @param exp -- the given condition in string format
	 * @param at -- attribute data types for lookup
	 * @return the compiled condition
	 * @throws InvalidConditionException
	 */
    Condition compileAndValidate(String exp, AttributeDataTypes at)
    	throws InvalidConditionException;
    
    
	/**
	 * Compiles, validates and then evaluate the given condition
	 * in string format
	 * 
	 * NOTE: The validation may be expensive since parser needs to
	 * be called, and attribute types need to be looked up.  
	 * 
	 * @param exp -- the given condition in string format
	 * @param at -- attribute data types for lookup
	 * @param rts -- actual value provider
	 * @param defaultVal -- default value if EvaluationException is thrown
	 * 		while evaluating the condition
	 * @return the true or false based on the condition; default value
	 * 		is returned if EvaluationException is thrown while evaluating
	 * 		the condition
	 * @throws InvalidConditionException
	 */
    boolean evaluate(String exp, AttributeDataTypes at, RuntimeValueProvider rts, boolean defaultVal)
    	throws InvalidConditionException;

	/**
	 * Compiles, validates and then evaluate the given condition
	 * in string format. Exception is thrown to the caller if the condition
	 * can not be evaluated.
	 * 
	 * NOTE: The validation may be expensive since parser needs to
	 * be called, and attribute types need to be looked up.  
	 * 
	 * @param exp -- the given condition in string format
	 * @param at -- attribute data types for lookup
	 * @param rts -- actual value provider
	 * @return the true or false based on the condition
	 * @throws InvalidConditionException
	 * @throws EvaluationException 
	 */
    boolean evaluate(String exp, AttributeDataTypes at, RuntimeValueProvider rts)
	throws InvalidConditionException, EvaluationException;
	
	/**
	 * Compares the scope of two conditions.
	 * 
	 * @param condition1
	 * @param condition2
	 * @return result of the scope comparison
	 * @throws ScopeComparisonException
	 */
    boolean compareScope(Condition condition1, Condition condition2)
    	throws ScopeComparisonException;

}
