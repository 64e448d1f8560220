/*
 * Decides whether a set of attributes satisfies a filter input, which is either a bare attribute
 * name or an OperatorOperand carrying a variable name, an operator and an operand.
 * matchAttributeFilter picks the attributes whose name equals the variable, ignoring case, and
 * hands their values to matchString, which applies the operator to each value in upper case. Only
 * the starts-with, contains, ends-with, equals and not-contains operators are handled; any other
 * operator code matches.
 */
package com.rsa.reportframework.common;

import com.rsa.ims.admin.Attribute;

/**
 * MatchAttributesSearchCriteria Object
 */

public class MatchAttributesSearchCriteria {
    
    /**
     * Same codes as the like-named constants in OperatorOperand, so an operand built with those
     * constants selects the matching case below.
     */
    protected static final int OPERATOR_SW = 1;
    protected static final int OPERATOR_CT = 2;
    protected static final int OPERATOR_EW = 3;
    protected static final int OPERATOR_EQ = 6;
    protected static final int OPERATOR_NCT = 11;
    
    public boolean matchAttributeFilter(Attribute[] sourceAttrs, Object input) {
        
        
        boolean matched = true;
        
        // A null or empty input counts as no filter and matches, even when there are no
        // attributes.
        if (input == null || input.toString().equals("")) return matched;
        if (sourceAttrs == null || sourceAttrs.length == 0) {
            matched = false;
            return matched;
        }
        if (input instanceof OperatorOperand) {
            String variable = ((OperatorOperand)input).getVariableName();
            matched = false;
            // Several attributes may share the name when case is ignored; the first one whose
            // values match wins, and otherwise the result stays false, including when no attribute
            // has the name.
            for (Attribute attr : sourceAttrs) {
                if (attr.getName().equalsIgnoreCase(variable)) {
                    Object[] attrValues = attr.getValues();
                    matched = matchString(attrValues, input);
                    if (matched) {
                        return matched;
                        
                    } else {
                        matched = false;
                    }
                }
            }
            return matched;
        } else {
            // Only a string value is specified here. Check if variable name is present or not.
            if (((String)input).equals("")) return matched;
            matched = false;
            // With a bare name the check is presence only: it returns true as soon as an attribute
            // of that name, ignoring case, has a non-null value.
            for (Attribute attr : sourceAttrs) {
                if (attr.getName().equalsIgnoreCase(((String)input))) {
                    if (attr.getValue() != null) {
                        matched = true;
                        return matched;
                    }
                }
            }
            return matched;
        }
    }
    
    boolean matchString(Object[] source, Object input) {
        if (input == null) return true;
        if (source == null) return false;
        boolean matched = true;
        if (input instanceof OperatorOperand) {
            int op = ((OperatorOperand)input).getOperator();
            // Both the operand and each source value are upper-cased, so every comparison ignores
            // case; the operand must be a String.
            String value = ((String)((OperatorOperand)input).getOperand()).toUpperCase();
            // Behavior here is "OR" instead of "AND"
            for (Object obj : source) {
                String src = obj.toString().toUpperCase();
                matched = false;
                switch (op) {
                    case OPERATOR_SW:
                        
                        if (src.indexOf(value) == 0) {
                            matched = true;
                            return matched;
                        } 
                        break;
                    case OPERATOR_CT:
                        // Example: the value "AB" against "XABY" gives indexOf 1, so contains
                        // matches.
                        if (value.length() <= src.length() && src.indexOf(value) >= 0) {
                            matched = true;
                            return matched;
                        }
                        break;
                    case OPERATOR_EW:
                        // Ends-with requires the last occurrence to start exactly the length
                        // difference from the end; for example, "LE" in "SAMPLE" has lastIndexOf
                        // 4, which equals 6 minus 2.
                        if (value.length() <= src.length() && src.lastIndexOf(value) == (src.length() - value.length())) {
                            matched = true;
                            return matched;
                        }
                        break;
                    case OPERATOR_EQ:
                        if (src.equals(value)) {
                            matched = true;
                            return matched;
                        } 
                        break;	
                    case OPERATOR_NCT:
                        // Not-contains needs every value to lack the operand: the first value that
                        // contains it returns false, and true results only after all values pass.
                        if (src.indexOf(value) < 0) {
                            matched = true;
                        } else {
                            matched = false;
                            return matched;
                        }
                        break;
                    default:
                        matched = true;
                        return matched;
                }
            }
            // An empty source array skips the loop and returns true for every operator.
            return matched;
        } else {
            // Input that is not an OperatorOperand is not compared and counts as a match.
            return matched;
        }
    }
}
