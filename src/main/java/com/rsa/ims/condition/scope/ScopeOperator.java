/*
 * Maps the operator chars (those of Operator plus the three extra ones declared here) to a
 * mirrored form, a negated form and a printable name. Each mapping is a switch over the constants,
 * with a fallback result for any char it does not list. Callers rewrite comparisons with these
 * results, for example moving a variable to the other side or pushing a negation down.
 */
package com.rsa.ims.condition.scope;

import com.rsa.ims.condition.Operator;

/**
 * 
 * Class Name: ScopeOperator Description: The class defines all the operators
 * that are used in the Scope Canonical Form tree and tool methods tranferring
 * operator to string and getting reverse, opposite operator etc.
 * 
 */
final class ScopeOperator implements Operator {

    static final char NONE = (char) 1000;
    static final char NSW = (char) 1001;
    static final char NIN = (char) 1002;

    private ScopeOperator() {

    }

    /**
     * Swaps operand sides, since "x LT 5" means the same as "5 GT x", so LT maps to GT and LE maps
     * to GE. EQ and NEQ are symmetric and map to themselves. Any other operator, including IN and
     * SW, yields NONE.
     */
    static char getReverseOperator(char op) {
        char reversed = NONE;
        switch (op) {
        case EQ:
            reversed = EQ;
            break;
        case NEQ:
            reversed = NEQ;
            break;
        case LT:
            reversed = GT;
            break;
        case LE:
            reversed = GE;
            break;
        case GT:
            reversed = LT;
            break;
        case GE:
            reversed = LE;
            break;
        }
        return reversed;
    }

    /**
     * Negates an operator: NOT(x LT 5) is x GE 5, and AND and OR swap as in De Morgan's laws. IN
     * and SW swap with their negated forms, and NONE swaps with NOT. An operator not listed comes
     * back unchanged.
     */
    static char getOppositeOperator(char op) {
        char opposite = op;
        switch (op) {
        case AND:
            opposite = OR;
            break;
        case OR:
            opposite = AND;
            break;
        case EQ:
            opposite = NEQ;
            break;
        case NEQ:
            opposite = EQ;
            break;
        case LT:
            opposite = GE;
            break;
        case LE:
            opposite = GT;
            break;
        case GT:
            opposite = LE;
            break;
        case GE:
            opposite = LT;
            break;
        case IN:
            opposite = NIN;
            break;
        case SW:
            opposite = NSW;
            break;
        case NSW:
            opposite = SW;
            break;
        case NIN:
            opposite = IN;
            break;
        case NONE:
            opposite = NOT;
            break;
        case NOT:
            opposite = NONE;
            break;
        }
        return opposite;
    }

    static String getOpStr(char op) {
        // Returned for any char the switch does not list, so an unknown operator shows up in
        // printed output instead of throwing.
        String opStr = "*****INVALID OP*****";
        switch (op) {
        case OR:
            opStr = "OR";
            break;
        case AND:
            opStr = "AND";
            break;
        case NOT:
            opStr = "NOT";
            break;
        case EQ:
            opStr = "EQ";
            break;
        case NEQ:
            opStr = "NEQ";
            break;
        case LT:
            opStr = "LT";
            break;
        case LE:
            opStr = "LE";
            break;
        case GT:
            opStr = "GT";
            break;
        case GE:
            opStr = "GE";
            break;
        case IN:
            opStr = "IN";
            break;
        case NIN:
            opStr = "NIN";
            break;
        case SW:
            opStr = "SW";
            break;
        case NSW:
            opStr = "NSW";
            break;
        case NONE:
            opStr = "NONE";
            break;
        }
        return opStr;
    }

}
