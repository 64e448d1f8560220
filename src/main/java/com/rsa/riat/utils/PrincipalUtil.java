package com.rsa.riat.utils;

/**
 * Splits domain-name-qualified (DNQ) user names of the form "user@domain".
 */
public class PrincipalUtil {

	private static final String SEPARATOR = "@";

	/**
	 * @return true when the name holds "@" with a domain after it
	 */
	public static boolean verifyIfDNQUsername(String userName) {
		if (userName == null) {
			return false;
		}
		// The split is at the last "@", so "a@b@corp" gives user "a@b" and domain "corp". A
		// trailing "@", as in "user@", returns false because no domain follows it.
		int index = userName.lastIndexOf(SEPARATOR);
		return index >= 0 && index < userName.length() - 1;
	}

	/**
	 * @return the part before the last "@"
	 */
	public static String getUserNameFromDNQUsername(String dnqUserName) {
		// Callers are expected to check verifyIfDNQUsername first. With no "@" the index is -1 and
		// substring throws.
		return dnqUserName.substring(0, dnqUserName.lastIndexOf(SEPARATOR));
	}

	/**
	 * @return the part after the last "@"
	 */
	public static String getDomainNameFromDNQUsername(String dnqUserName) {
		return dnqUserName.substring(dnqUserName.lastIndexOf(SEPARATOR) + 1);
	}
}
