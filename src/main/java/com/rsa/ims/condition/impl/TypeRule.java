package com.rsa.ims.condition.impl;

/**
 * The TypeRule class, which is paired with operators passed in or the type values of children.
 */
public class TypeRule {

    /**
     * The type of relationship. The types are as follows:
     * {@link #VARY_OPERAND_TYPE} and {@link #TWO_DIFFERENT_OPERAND_TYPE}.
     */
    private byte catetory;
    /**
     * The types of sub node.
     */
    private char[] operandTypes = null;

    /**
     * The result type of the operator and sub notes.
     */
    private char resultType = '\u03e9';

    /**
     * For unary operators and all the operands are same types usually.
     */
    public final static byte VARY_OPERAND_TYPE = 1;

    /**
     * For binary operators.
     */
    public final static byte TWO_DIFFERENT_OPERAND_TYPE = 2;

    /**
     * Constructor to use {@link #VARY_OPERAND_TYPE} type to intialize the instance of TypeRule.
     * 
     * @param operandSet A list of type values of sub nodes.
     * @param resultType The type of the node.
     */
    public TypeRule(char[] operandSet, char resultType){
        this.catetory = VARY_OPERAND_TYPE;
        this.operandTypes = operandSet;
        this.resultType = resultType;
    }

    /**
     * Constructor to use {@link #TWO_DIFFERENT_OPERAND_TYPE} type to intialize the instance of TypeRule.
     * 
     * @param operandType1 The type of first sub node.
     * @param operandType2 The type of second sub node.
     * @param resultType The type of the node.
     */
    public TypeRule(char operandType1, char operandType2, char resultType){
        this.catetory = TWO_DIFFERENT_OPERAND_TYPE;
        this.operandTypes = new char[2];
        this.operandTypes[0] = operandType1;
        this.operandTypes[1] = operandType2;
        this.resultType = resultType;

    }

    /**
     * Get the relation type which can be {@link #VARY_OPERAND_TYPE} or {@link #TWO_DIFFERENT_OPERAND_TYPE}.
     * 
     * @return The relation type.
     */
    public byte getCatetory(){
        return catetory;
    }

    /**
     * Return the data type of the sub node at the child index.
     * 
     * @param index The index of the sub node.
     * @return The data type of the sub node.
     */
    public char getOperandType(int index){
        return operandTypes[index];
    }

    /**
     * Get the result type of the sub node or the node itself.
     * 
     * @return The type of the result.
     */
    public char getResultType(){
        return resultType;
    }

    /**
     * Get the number of children of the node.
     * 
     * @return The number of children of the node.
     */
    public int getOperandNumber(){
        return operandTypes.length;
    }

}
