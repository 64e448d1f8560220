package com.rsa.ims.condition.impl;

import com.rsa.ims.condition.AttributeDataTypes;
import com.rsa.ims.condition.InvalidConditionException;
import com.rsa.ims.condition.RuntimeValueProvider;

import java.util.Set;

/**
 * The Node class is the base class of the parser tree nodes.
 */
public abstract class Node {

    /**
     * The type value of the node.
     */
    private char type = '\u03e9';

    /**
     * Determine if this node is a filter node using the supported operators and
     * data types.
     * 
     * @param supportedOperators
     *                The operators supported by the filter.
     * @param dataTypes
     *                The data types supported by the filter.
     * @throws InvalidConditionException
     *                 If the node (or any sub node) is not of the catagory.
     */
    void checkFilter(char[] supportedOperators, char[] dataTypes)
            throws InvalidConditionException {
        if (this instanceof OperatorBase) {
            boolean supported = false;
            for (int i = 0; i < supportedOperators.length; i++) {
                if (supportedOperators[i] == type) {
                    supported = true;
                    break;
                }
            }

            if (!supported)
                throw new InvalidConditionException(
                        toString()
                                + " is not a supported opeartor.",
                        "INVALID_CONDITION_UNSUPPORTED_OPERATOR",
                        new String[] { toString() });
        } else {
            boolean supported = false;
            for (int i = 0; i < dataTypes.length; i++) {
                if (type != '\u03e9'
                        && dataTypes[i] == type) {
                    supported = true;
                    break;
                }
            }

            if (!supported)
                throw new InvalidConditionException(
                        toString()
                                + "'s data type is not supported",
                        "INVALID_CONDITION_UNSUPPORTED_TYPE",
                        new String[] { toString() });
        }

        // check children, if any
        for (int i = 0; i < getNumberOfChildren(); i++) {
            getChild(i).checkFilter(supportedOperators, dataTypes);
        }
    }

    /**
     * Get the type of the node.
     * 
     * @return The type value of the node.
     */
    public char getType() {
        return type;
    }

    /**
     * Set the type of the node.
     * 
     * @param type
     *                The type value of the node.
     */
    public void setType(char type) {
        this.type = type;
    }

    /**
     * Validate the name/typevalue pairs and see if the node and its sub nodes
     * are of the type value.
     * 
     * @param types
     *                The name/typevalue pairs.
     * @return The type value of the node.
     * @throws InvalidConditionException
     *                 If the node is not of the catagory.
     */
    abstract char validate(AttributeDataTypes types)
            throws InvalidConditionException;

    /**
     * Get sub node.
     * 
     * @param index
     *                The index of children nodes.
     * @return The sub node specified by <code>index</code>, <code>null</code>
     *         by default.
     */
    public Node getChild(int index) {
        return null;
    }

    /**
     * The number of children of the node.
     * 
     * @return 0
     */
    public int getNumberOfChildren() {
        return 0;
    }

    /**
     * Get the result value of the node by the runtime value provider.
     * 
     * @param rtvp
     *                The runtime value provider.
     * @return The result.
     */
    public abstract Object evaluate(RuntimeValueProvider rtvp);

    /**
     * Get the display string, which is formatted for {@link #toString()}.
     * 
     * @return The dispaly string.
     */
    public abstract String getDisplayString();

    /**
     * Output the disply string, starting with characters passed in.
     * 
     * @param prex
     *                The string representing the start of disply string.
     * @return The disply string.
     */
    public String toString(String prex) {
        return prex + toString();
    }

    /**
     * Dump the node and its sub nodes.
     * 
     * @param spaces
     *                The string images of spaces before each node serialized.
     */
    public void dump(String spaces) {
        System.out.println(toString(spaces));
        if (getNumberOfChildren() == 0)
            return;
        for (int i = 0; i < getNumberOfChildren(); i++) {
            Node node = getChild(i);
            if (node != null)
                node.dump(spaces + "  ");
        }
    }

    /**
     * Find all variables that are referenced in this node or its children of
     * nodes.
     * 
     * @param variableNameList
     *                The list for all variables.
     */
    public void findAllVariables(Set<String> variableNameList) {
        if (variableNameList == null)
            return;
        int numberOfChildren = getNumberOfChildren();
        Node child;
        for (int i = 0; i < numberOfChildren; i++) {
            child = getChild(i);
            if (child instanceof Variable) {
                variableNameList.add(child.getDisplayString());
            } else {
                child.findAllVariables(variableNameList);
            }
        }
    }

    /**
     * Return whether a variable is referenced or not.
     * 
     * @param variableName
     *                The variable name to be checked.
     * @return <code>true</code> if the variable is referenced.
     */
    public boolean isVariableReferenced(String variableName) {
        if (variableName == null)
            return false;
        int numberOfChildren = getNumberOfChildren();
        Node child;
        for (int i = 0; i < numberOfChildren; i++) {
            child = getChild(i);
            if (child instanceof Variable) {
                if (variableName.equals(child.getDisplayString()))
                    return true;
            } else if (child.isVariableReferenced(variableName))
                return true;
        }
        return false;
    }

    /**
     * The string image of the node.
     * 
     * @return The string image of the node, which is output of
     *         {@link #getDisplayString()}.
     */
    public String toString() {
        return getDisplayString();
    }

}
