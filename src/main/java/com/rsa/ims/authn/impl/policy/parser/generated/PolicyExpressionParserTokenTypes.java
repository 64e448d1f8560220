/*
 * Integer codes for the policy expression parser's token kinds: AND, OR, component ids,
 * parentheses and whitespace, plus EOF and NULL_TREE_LOOKAHEAD.
 */
package com.rsa.ims.authn.impl.policy.parser.generated;

public final class PolicyExpressionParserTokenTypes
{
    public static final int    EOF                = 1;
    public static final int    NULL_TREE_LOOKAHEAD= 3;
    public static final int    AND                = 4;
    public static final int    OR                 = 5;
    public static final int    COMPONENTID        = 6;
    public static final int    LPAREN             = 7;
    public static final int    RPAREN             = 8;
    public static final int    WS                 = 9;

    /**
     * Private, so the class only serves as a holder of constants.
     */
    private PolicyExpressionParserTokenTypes()
    {
    }
}
