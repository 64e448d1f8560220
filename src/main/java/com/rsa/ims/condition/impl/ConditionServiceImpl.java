/*
 * Turns expression strings into conditions through the injected Parser, and can validate and
 * evaluate them in one call. The parser must be set before any compile or evaluate call. The
 * grammar filter is optional and is handed to validation. Scope comparison is passed straight to
 * ScopeFacade.
 */
package com.rsa.ims.condition.impl;

import com.rsa.ims.condition.AttributeDataTypes;
import com.rsa.ims.condition.Condition;
import com.rsa.ims.condition.ConditionService;
import com.rsa.ims.condition.EvaluationException;
import com.rsa.ims.condition.GrammarFilter;
import com.rsa.ims.condition.InvalidConditionException;
import com.rsa.ims.condition.RuntimeValueProvider;
import com.rsa.ims.condition.ScopeComparisonException;
import com.rsa.ims.condition.scope.ScopeFacade;

/**
 * Main Service for Condition related  functionalities like compile and evaulate an expression.
 * compile takes an expression as input and returns the Condition Object.
 */
public class ConditionServiceImpl implements ConditionService {
    private Parser parser = null;
    private GrammarFilter grammarFilter;

    public Parser getParser() {
        return parser;
    }

    public void setParser(Parser parser) {
        this.parser = parser;
     }
    
    public void setGrammarFilter(GrammarFilter filter)
    {
        grammarFilter = filter;
    }
    
    public GrammarFilter getGrammarFilter()
    {
        return grammarFilter;
    }

    /**
     * Parses only; type validation and the grammar filter are skipped, unlike compileAndValidate.
     */
    public Condition compile(String str)
            throws InvalidConditionException {
        Condition cond = parser.parse(str);

        return cond;
    }

    public Condition compileAndValidate(String str, AttributeDataTypes entity) throws InvalidConditionException {
        ConditionImpl cond = parser.parse(str);
        cond.validate(entity, grammarFilter);

        return cond;
    }

    /**
     * Only EvaluationException becomes bval; an InvalidConditionException from parsing or
     * validation still reaches the caller.
     */
    public boolean evaluate(String str, AttributeDataTypes entity, RuntimeValueProvider pr, boolean bval)
            throws InvalidConditionException{
        try{
            return evaluate(str, entity, pr);
        }
        catch(EvaluationException e){
            return bval;
        }
    }

    public boolean evaluate(String str, AttributeDataTypes entity, RuntimeValueProvider pr)
            throws InvalidConditionException, EvaluationException {
        // A null or blank string counts as an empty condition and is true without parsing,
        // matching ConditionImpl with a null root.
        if(str == null)
        {
            return true;
        }
        
        if("".equals(str.trim()))
        {
            return true;
        }
        
        // Each call parses the string again, then validates, then evaluates; nothing is cached
        // between calls.
        ConditionImpl cond = parser.parse(str);
        cond.validate(entity, grammarFilter);
        boolean result = cond.evaluate(pr);

        return result;
    }

    public boolean compareScope(Condition cond1, Condition cond2) 
    	throws ScopeComparisonException {
    
    		return ScopeFacade.compareScope(cond1, cond2);
    }    
}
