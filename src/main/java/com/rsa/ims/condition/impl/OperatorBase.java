package com.rsa.ims.condition.impl;

import com.rsa.ims.condition.AttributeDataTypes;
import com.rsa.ims.condition.InvalidConditionException;
import com.rsa.ims.condition.RuntimeValueProvider;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * The OperatorBase represents all the operators.
 */
public abstract class OperatorBase extends Node {
    private static TraceLog trace = TraceLog.getTraceLogger(OperatorBase.class);
    /**
     * A list of {@link Node} children of the node.
     */
    private Node[] children;

    /**
     * The string image of the operator.
     */
    private String symbol;

    /**
     * Return the symbol (string)
     * 
     * @return The string image of the operator.
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * Set the string image of the operator.
     * 
     * @param symbol The string image of the operator.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Set the list of {@link Node} children.
     * 
     * @param children The list of children.
     */
    public void setChildren(Node[] children){
        this.children = children;
    }

    /**
     * Get the possibile rules (data type combinations and relevant result) for the operator.
     * 
     * @param typeOfOperator The type value of operator passed in.
     * @return The list of possible data type combinations.
     */
    protected abstract TypeRule[] getRules(char typeOfOperator);

    /**
     * Determine whether the operator and its sub nodes are of the anticipated type values.
     * 
     * @throws InvalidConditionException The node is of incorrect type.
     */
    char validate(AttributeDataTypes types)  throws InvalidConditionException {
        TypeRule[] rules = getRules(getType());
        int numberOfChildren = getNumberOfChildren();
        char [] typeArray = new char[numberOfChildren];
        for(int i=0; i<numberOfChildren; i++){
            typeArray[i] = getChild(i).validate(types);
        }

        for (int i=0; i<rules.length; i++){
            boolean isMatch = true;
            if(rules[i].getCatetory() != TypeRule.TWO_DIFFERENT_OPERAND_TYPE){
                for (int j=0; j<numberOfChildren; j++){
                    boolean isOneTypeMatch = false;
                    for (int k=0; k<rules[i].getOperandNumber(); k++){
                        if(typeArray[j] == rules[i].getOperandType(k)){
                            isOneTypeMatch = true;
                            break;
                        }
                    }
                    if(!isOneTypeMatch){
                        isMatch = false;
                        break;
                    }

                }
                if(isMatch)
                    return rules[i].getResultType();
            }else{            	
            	if(numberOfChildren!=2){
            		throw new InvalidConditionException(
                            toString() + " can take two operands only!",
                            "INVALID_CONDITION_INCOMPATIBLE_TYPE",
                            new String[] { toString() });
            	}
            	if((typeArray[0] == rules[i].getOperandType(0))&&(typeArray[1] == rules[i].getOperandType(1)))
            		return rules[i].getResultType();
            }
        }

        throw new InvalidConditionException(
                "Incompatible operands for operator " + toString(),
                "INVALID_CONDITION_INCOMPATIBLE_TYPE",
                new String[] { toString() });
    }

    /**
     * Do the operation, catching any exceptions and returning them as error values.
     *
     * @param  leftValue  The left value
     * @param  rightValue The right value
     * @param  index      The operation index (the index of the operator operations)
     *
     * @return  The result value
     */
    Object doOp(Object leftValue, Object rightValue, int index) {
        Object result;

        try {
            result = performOperation(leftValue, rightValue, index);
        } catch (NullPointerException e) {
            trace.log(
                Level.ERROR,
                "Null pointer error during condition evaluation for operator: "
                + getDisplayString() + ".  " + e.getMessage());
            result = new ErrorValue(4, leftValue, rightValue);
        } catch (ArithmeticException e) {
            trace.log(
                Level.ERROR,
                "Arithmetic error during condition evaluation for operator: "
                + getDisplayString() + ".  " + e.getMessage());
            result = new ErrorValue(2, leftValue, rightValue);
        } catch (ClassCastException e) {
            trace.log(
                Level.ERROR,
                "Class cast error during condition evaluation for operator: "
                + getDisplayString() + ".  " + e.getMessage());
            result = new ErrorValue(8, leftValue, rightValue);
        } catch (RuntimeException e) {
            trace.log(
                Level.ERROR,
                "Runtime error during condition evaluation "
                + " for operator: "
                + getDisplayString() + ".  " + e.getMessage());
            result = new ErrorValue(64, leftValue, rightValue);
        }

        return result;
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
    abstract Object performOperation(Object leftValue, Object rightValue,
                             int index);

    /**
     * Evaluate the node and its sub nodes by the runtime value provider.
     * 
     * @param rtvp The runtime value provider.
     * @return The evaluation result.
     */
    public Object evaluate(RuntimeValueProvider rtvp) {
    	Object leftValue = getChild(0).evaluate(rtvp);

        int numberOfChildren = getNumberOfChildren();

        if (numberOfChildren == 1) {
        	// for unary operators
        	leftValue = doOp(leftValue, null, 0);
        }else{
	        Node childNode;
	        for (int i=1; i<numberOfChildren; i++){
	        	childNode = getChild(i);
	        	leftValue = doOp(leftValue, childNode == null?null:childNode.evaluate(rtvp), i-1);
	        }
        }

        return leftValue;
    }

    /**
     * Return the child node at the index.
     * 
     * @param index The index the child node in the node list.
     * @return The child node.
     */
    public Node getChild(int index) {
        return children[index];
    }

    /**
     * Return the number of children.
     * 
     * @return The number of children.
     */
    public int getNumberOfChildren() {
        return children.length;
    }


    /**
     * Get the string image of the operator.
     * 
     * @return The string image of the operator.
     */
    public String getDisplayString() {
        return symbol; 
    }
}
