/*
 * Base for policy-expression tree nodes. Each subclass yields its list of sequences, and operator
 * nodes read their two operands as the first child and that child's next sibling.
 */
package com.rsa.ims.authn.impl.policy.parser;

import antlr.BaseAST;
import antlr.Token;
import antlr.collections.AST;

import java.util.List;

public abstract class ExpressionBaseAST extends BaseAST {

        public abstract List getSequences() throws InvalidExpressionException;

        public ExpressionBaseAST left() {
            return (ExpressionBaseAST) getFirstChild();
        }

        public ExpressionBaseAST right() {
            ExpressionBaseAST left = left();
            if (left == null) {
                return null;
            }
            return (ExpressionBaseAST) left.getNextSibling();
        }

        /**
         * These overrides do nothing, so node content comes only from subclass constructors.
         */
        public void initialize(int t, String txt) {
        }

        public void initialize(AST t) {
        }

        public void initialize(Token tok) {
        }
}
