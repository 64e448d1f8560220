package com.rsa.ims.authn.impl.policy.parser;

import antlr.Token;

import com.rsa.ims.common.AuthenticatorBitSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Policy expression node for AND. Its sequences are the cross product of the operands' sequences,
 * each pair merged into one set that demands both.
 */
public class AndAST extends ExpressionBaseAST {
    private static final long serialVersionUID = 56350223454176797L;

    /**
     * The token is not stored. The parser builds AND nodes through this constructor, passing the
     * operator token.
     */
    public AndAST(Token token) {
        super();
    }

    public AndAST() {
        super();
    }

    /**
     * getSequences
     * Combines every sequence of the left operand with every sequence of the right operand,
     * so that each resulting sequence requires the methods of both.
     *
     * @return the list of sequences
     */
    public List getSequences()
            throws InvalidExpressionException {
        return composeSequence(left(), right());
    }

    private List composeSequence(ExpressionBaseAST left, ExpressionBaseAST right)
            throws InvalidExpressionException {

        // Each element is cast to AuthenticatorBitSet below, so both operand lists must hold only
        // that type.
        List choicesLeft = left.getSequences();
        List choicesRight = right.getSequences();

        // Result size is the product of the operand sizes: 2 sequences on the left and 3 on the
        // right give 6. An empty side yields no sequences at all.
        List resultChoices = new ArrayList(choicesLeft.size() * choicesRight.size());

        for (int i = 0; i < choicesLeft.size(); i++) {
            AuthenticatorBitSet leftBits = (AuthenticatorBitSet) choicesLeft.get(i);
            for (int j = 0; j < choicesRight.size(); j++) {
                // The right operand's set is combined with the left one through OR, which yields
                // the result that gets stored.
                resultChoices.add(((AuthenticatorBitSet) choicesRight.get(j)).or(leftBits));
            }
        }
        // Equal sets are not merged, so the list can hold the same combination more than once.
        return resultChoices;
    }
}
