package com.rsa.reportframework.common;

import java.io.Serializable;

/**
 * Operator and operand of a search condition
 */

public class OperatorOperand implements Serializable {
    private static final long serialVersionUID = 5305247782322612628L;
    
    /**
     * These values are shared with MatchAttributesSearchCriteria, which repeats the codes for SW,
     * CT, EW, EQ and NCT; changing one here breaks matching there.
     */
    public static final int OPERATOR_SW = 1;
    public static final int OPERATOR_CT = 2;
    public static final int OPERATOR_EW = 3;
    public static final int OPERATOR_GT = 4;
    public static final int OPERATOR_GE = 5;
    public static final int OPERATOR_EQ = 6;
    public static final int OPERATOR_LT = 7;
    public static final int OPERATOR_LE = 8;
    public static final int OPERATOR_NEQ = 9;
    public static final int OPERATOR_IN = 10;
    public static final int OPERATOR_NCT = 11;
    
    private int   operator;	        // operator
    private Object  operand;  	        // operand
    /**
     * Names the attribute that the condition is applied to when matching attributes.
     */
    private String variableName;      // Variable name to query on
    
    public OperatorOperand() {
    }
    
    public OperatorOperand(int opt, Object opr) {
        operator = opt;
        operand = opr;
    }
    
    public OperatorOperand(int opt, Object opr, String var) {
        operator = opt;
        operand = opr;
        variableName = var;
    }
    
    
    /**
     * @return Returns the operator.
     */
    public int getOperator() {
        return operator;
    }
    /**
     * @param operator The operator to set.
     */
    public void setOperator(int operator) {
        this.operator = operator;
    }
    /**
     * @return Returns the operand.
     */
    public Object getOperand() {
        return operand;
    }
    /**
     * @param operand The operand to set.
     */
    public void setOperand(Object operand) {
        this.operand = operand;
    }
    /**
     * @return Returns the variableName.
     */
    public String getVariableName() {
        return variableName;
    }
    /**
     * @param variableName The variableName to set.
     * @deprecated
     */
    @Deprecated
    public void setvariableName(String variableName) {
        this.variableName = variableName;
    }
    /**
     * @param variableName The variableName to set.
     */
    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }
    
}
