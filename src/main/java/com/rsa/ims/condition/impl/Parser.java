package com.rsa.ims.condition.impl;

import com.rsa.ims.condition.InvalidConditionException;

public interface Parser
{
    /**
    * Parses a string and produces an expression tree
    *
    * @param conditionID  the string representing the condition from which to build a parse tree
    * @return the root node of the parse tree
    * @exception <code>InvalidConditionException</code>
    */
   ConditionImpl parse(String conditionID) throws InvalidConditionException;

}
