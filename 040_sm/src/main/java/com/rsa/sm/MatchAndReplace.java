package com.rsa.sm;

/**
 * Matches and replaces a string
 */
public interface MatchAndReplace {

    /**
     * Returns the input with every match rewritten.
     */
    String replaceAll(String original);
}
