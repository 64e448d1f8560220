/*
 * Applies one regular expression, compiled when the object is built, and replaces every match as
 * Matcher.replaceAll does, so $n in the replacement inserts captured group n.
 */
package com.rsa.ims.common.xmldb.impl;

import com.rsa.ims.common.xmldb.MatchAndReplace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpMatchAndReplace implements MatchAndReplace {
	private final Pattern pattern;
	private final String replacement;

	public RegExpMatchAndReplace(String regexp, String replacement) {
		this.pattern = Pattern.compile(regexp);
		this.replacement = replacement;
	}

	@Override
	public String replaceAll(String original) {
		Matcher m = pattern.matcher(original);
		return m.replaceAll(this.replacement);
	}

}
