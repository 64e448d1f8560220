package com.rsa.ims.common.validation;

/**
 * Patterns are anchored at both ends, so the whole value must match. The STANDARD forms accept an
 * empty string, while STANDARD_LDAP needs at least one character.
 */
public interface RegexPatterns {
	
	public static final String STANDARD = "^[^<>&%`]*$"; /* standard allowed (with spaces) */
	public static final String STANDARD_NOSPACE = "^[^<>&%\\s]*$"; /* standard allowed minus spaces */
	public static final String EMAIL = "^([a-zA-Z0-9_\\-\\.\\']+)@([a-zA-Z0-9_\\-\\.\\']+)\\.([a-zA-Z]{2,5})$";
	public static final String LETTER_NUMBER = "^([a-zA-Z]+)([a-zA-Z0-9_]*)$"; /* leading letters, then letters, digits or underscores */
	public static final String LETTER_NUMBER_SPACE = "^([a-zA-Z]+)([a-zA-Z0-9_ ]*)$"; /* as LETTER_NUMBER, also allowing spaces */
	public static final String LETTER_NUMBER_SPACE_DASH = "^([a-zA-Z]+)([a-zA-Z0-9_\\- ]*)$"; /* as LETTER_NUMBER_SPACE, also allowing dashes */
	public static final String LETTER_NUMBER_SPACE_DASH_5SPECIAL_CHAR = "^([a-zA-Z]+)([a-zA-Z0-9_<>&%`\\- ]*)$"; /* as LETTER_NUMBER_SPACE_DASH, also allowing <>&%` */
	public static final String STANDARD_LDAP = "^[^<>&%\\\\\\/\\[\\]\\:\\;\\|\\=\\,\\+\\*\\?]+$"; /* Allow Unique LDAP special characters */
}
