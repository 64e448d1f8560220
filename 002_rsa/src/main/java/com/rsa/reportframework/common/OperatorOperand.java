package com.rsa.reportframework.common;

import java.io.Serializable;

/**
 * OperatorOperand represents a filter operator and operand.
 */
public class OperatorOperand implements Serializable {

    /**
     * Plain serializable holder for one filter operator and its operand.
     */
    private static final long serialVersionUID = 5305247782322612628L;

    /**
     * starts with operator
     */
    public static final int OPERATOR_SW = 0x1;

    /**
     * contains operator
     */
    public static final int OPERATOR_CT = 0x2;

    /**
     * ends with operator
     */
    public static final int OPERATOR_EW = 0x3;

    /**
     * greater than operator
     */
    public static final int OPERATOR_GT = 0x4;

    /**
     * greater than or equal to operator
     */
    public static final int OPERATOR_GE = 0x5;

    /**
     * equal to operator
     */
    public static final int OPERATOR_EQ = 0x6;

    /**
     * less than operator
     */
    public static final int OPERATOR_LT = 0x7;

    /**
     * less than or equal to operator
     */
    public static final int OPERATOR_LE = 0x8;

    /**
     * not equal to operator
     */
    public static final int OPERATOR_NEQ = 0x9;

    /*
     * OP_IN Operator
     */
    public static final int OPERATOR_IN = 0x0a;

    /*
     * OP_NCT Operator
     */
    public static final int OPERATOR_NCT = 0x0b;

    /**
     * The operator to be used in the filter
     */
    private int operator;

    /**
     * The operand to be used in the filter
     */
    private Object operand;

    /**
     * Constructor
     */
    public OperatorOperand() {
        // The operator stays 0 here, which matches none of the OPERATOR_ constants, until it is
        // set.
        super();
    }

    /**
     * Constructor
     */
    public OperatorOperand(int operator, Object operand) {
        super();
        // The operator is stored as given and not checked against the OPERATOR_ range 0x1 to 0x0b;
        // the operand may be any object, including null.
        this.operator = operator;
        this.operand = operand;
    }

    /**
     * @return the operator
     */
    public int getOperator() {
        return operator;
    }

    /**
     * @param operator the operator to set
     */
    public void setOperator(int operator) {
        this.operator = operator;
    }

    /**
     * @return the operand
     */
    public Object getOperand() {
        return operand;
    }

    /**
     * @param operand the operand to set
     */
    public void setOperand(Object operand) {
        this.operand = operand;
    }

}
