/*
 * Compiles the pattern once in the constructor and applies it with Matcher.replaceAll.
 */
package com.rsa.sm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces all matches of a regular expression with a string
 */
public class RegExpMatchAndReplace implements MatchAndReplace {

    private final Pattern pattern;
    private final String replacement;

    public RegExpMatchAndReplace(String regexp, String replacement) {
        this.pattern = Pattern.compile(regexp);

        this.replacement = replacement;
    }

    @Override
    public String replaceAll(String original) {
        final Matcher m = this.pattern.matcher(original);

        // Every match is replaced, and $ group references in the replacement are expanded.
        return m.replaceAll(this.replacement);
    }
}
