package com.rsa.sm;

/**
 * Matches and replaces a string
 */
public interface MatchAndReplace extends com.rsa.ims.common.xmldb.MatchAndReplace {

    /**
     * Returns the input with every match rewritten.
     */
    String replaceAll(String original);
}
