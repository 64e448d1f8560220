package com.rsa.ims.authn.impl.policy.parser.generated;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a policy expression into the tokens that {@link PolicyExpressionParser} reads: the
 * keywords AND and OR (in any case), parentheses, and component ids made of letters, digits and
 * the characters '_', '-', '.' and ':'. White space separates tokens and is skipped. Once the
 * input is used up every further call returns an EOF token.
 */
public class PolicyExpressionLexer implements TokenStream
{
    private final Reader input;

    /**
     * One character read ahead; -2 when nothing is buffered.
     */
    private int lookahead = -2;

    public PolicyExpressionLexer(Reader input)
    {
        this.input = input;
    }

    public Token nextToken() throws TokenStreamException
    {
        int c = read();
        // Whitespace is skipped before each token, so leading, trailing and repeated spaces have
        // no effect.
        while (c != -1 && Character.isWhitespace((char) c))
        {
            c = read();
        }
        if (c == -1)
        {
            return new CommonToken(Token.EOF_TYPE, "<EOF>");
        }
        if (c == '(')
        {
            return new CommonToken(PolicyExpressionParserTokenTypes.LPAREN, "(");
        }
        if (c == ')')
        {
            return new CommonToken(PolicyExpressionParserTokenTypes.RPAREN, ")");
        }
        // Any other character, such as '&' or '|', stops lexing with an exception instead of being
        // skipped.
        if (!isIdChar(c))
        {
            throw new TokenStreamException("unexpected character '" + (char) c + "' in policy expression");
        }
        StringBuilder text = new StringBuilder();
        while (c != -1 && isIdChar(c))
        {
            text.append((char) c);
            c = read();
        }
        // The first character after the word is kept for the next call, so "a)" yields COMPONENTID
        // then RPAREN. At end of input this stores -1, which the next call reports as EOF.
        lookahead = c;
        String word = text.toString();
        // The whole word must match, so "ANDX" stays a component id. This also means a component
        // cannot be named AND or OR in any case.
        if ("AND".equalsIgnoreCase(word))
        {
            return new CommonToken(PolicyExpressionParserTokenTypes.AND, word);
        }
        if ("OR".equalsIgnoreCase(word))
        {
            return new CommonToken(PolicyExpressionParserTokenTypes.OR, word);
        }
        return new CommonToken(PolicyExpressionParserTokenTypes.COMPONENTID, word);
    }

    private static boolean isIdChar(int c)
    {
        // Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
        return Character.isLetterOrDigit((char) c) || c == '_' || c == '-' || c == '.' || c == ':';
    }

    private int read() throws TokenStreamException
    {
        // -2 marks an empty buffer because -1 is a real value here, meaning end of input.
        if (lookahead != -2)
        {
            int c = lookahead;
            lookahead = -2;
            return c;
        }
        try
        {
            return input.read();
        }
        catch (IOException e)
        {
            // I/O failures reach the parser as a TokenStreamIOException wrapping the cause.
            throw new TokenStreamIOException(e);
        }
    }
}
