package com.rsa.ims.util.packaging.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handy character-based string parsing for manipulating filenames.
 */
public class FilenameHelper {

	/**
	 * Matches a single backslash not next to another one. Doubled backslashes stay as they are,
	 * for example "a\b" becomes "a/b" but "a\\b" is left alone.
	 */
	private static final String DIR_SEPARATOR_RE = "(?<!\\\\)\\\\(?!\\\\)";
	private static final String DIR_SEPARATOR_REPLACE = "/";
	private Pattern dirSeparatorPattern;

	/**
	 * Default constructor.
	 */
	public FilenameHelper() {
		// The pattern is compiled once per helper and reused by every call.
		this.dirSeparatorPattern = Pattern.compile(DIR_SEPARATOR_RE);
	}

	/**
	 * Converts any backslashes (MS style delimiters) to forward slashes.
	 * Previously escaped backslashes will remain as backslashes.
	 * 
	 * @param filename
	 * @return the converted filename
	 */
	public String canonicalFilename(String filename) {
		// A null filename makes matcher throw NullPointerException.
		Matcher m = dirSeparatorPattern.matcher(filename);
		return m.replaceAll(DIR_SEPARATOR_REPLACE);
	}

	/**
	 * Finds all of the files in the frontier of a given directory.
	 * 
	 * @param d
	 *            the dir to parse
	 * @return The files under the directory (or directories)
	 * @exception IllegalArgumentException
	 *                if no directory object provided.
	 */
	public Collection<File> findFiles(File d) {
		if (null == d) {
			throw new IllegalArgumentException("No directory provided.");
		}
		Collection<File> result = new ArrayList<File>();
		// listFiles returns null when d is not a readable directory, which makes the loop throw a
		// NullPointerException. Subdirectories are searched recursively, and only plain files are
		// returned.
		for (File f : d.listFiles()) {
			if (f.isDirectory()) {
				result.addAll(findFiles(f));
			} else {
				result.add(f);
			}
		}
		return result;
	}

	/**
	 * Removes a prefix directory from a filename (mainly for metadata
	 * separation from actual directory data, creating "nicer" output archives).
	 * 
	 * @param filename
	 * @param prefixDir
	 *            typically the directory where the user executes the program
	 * @return the filename relative to the prefix directory, or the canonical
	 *         filename if it doesn't start with it
	 */
	public String trimDir(String filename, String prefixDir) {
		String f = canonicalFilename(filename);
		String d = canonicalFilename(prefixDir);
		// An empty prefix stays empty, so every filename matches and comes back only
		// canonicalised.
		if (d.length() > 0 && !d.endsWith("/")) {
			d = d + "/";
		}
		// The appended "/" keeps partial names from matching: with prefix "dir", "dirx/a.txt" is
		// returned unchanged.
		if (f.startsWith(d)) {
			// The prefix ends with the separator, so it is dropped too: "dir/x.txt" with prefix
			// "dir" gives "x.txt".
			return f.substring(d.length());
		}
		return f;
	}
}
