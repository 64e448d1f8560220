/*
 * Node for an OR between two subexpressions. Its sequences are the left operand's followed by the
 * right operand's, and meeting any one of them satisfies the whole expression.
 */
package com.rsa.ims.authn.impl.policy.parser;

import antlr.Token;

import com.rsa.ims.common.AuthenticatorBitSet;

import java.util.ArrayList;
import java.util.List;

public class OrAST extends ExpressionBaseAST {
    private static final long serialVersionUID = -4833195521018357622L;

    public OrAST(Token token) {
        super();
    }

    public OrAST() {
        super();
    }

    /**
     * getSequences
     * Collects copies of the sequences of both operands; any one of them satisfies the expression.
     *
     * @return the list of sequences
     */
    public List getSequences()
            throws InvalidExpressionException {
        return composeSequence(left(), right());
    }

    private List composeSequence(ExpressionBaseAST left, ExpressionBaseAST right)
            throws InvalidExpressionException {

        List choicesLeft = left.getSequences();
        List choicesRight = right.getSequences();

        // Capacity is the sum of both counts. For example, two sequences on the left and one on
        // the right give three alternatives; duplicates are not merged.
        List resultChoices = new ArrayList(choicesLeft.size() + choicesRight.size());
        addChoices(choicesLeft, resultChoices);
        addChoices(choicesRight, resultChoices);

        return resultChoices;
    }

    private void addChoices(List<AuthenticatorBitSet> it, List<AuthenticatorBitSet> resultChoices) {

        for (int i = 0; i < it.size(); i++) {
            // Entries are added as clones rather than as the operand lists' own objects.
            resultChoices.add((AuthenticatorBitSet) it.get(i).clone());
        }

    }
}
