/*
 * Raised when a tree node cannot become sequences, such as an unresolvable method name; it extends
 * ANTLR's RecognitionException.
 */
package com.rsa.ims.authn.impl.policy.parser;

import antlr.RecognitionException;

public class InvalidExpressionException extends RecognitionException {

    private static final long serialVersionUID = -1005590840171767872L;

    public InvalidExpressionException(String exceptionMessage) {
        super(exceptionMessage);
    }
}
