/*
 * Declares string keys for a customization record's fields: identity, row version and update
 * stamps, then name, header, three footers and logo. Each value is its constant's own name, and
 * classes that implement the interface inherit the keys unqualified.
 */
package com.rsa.admin.data;

public interface WebtierCustomizationFieldConstants {
	
	
	public static final String ID = "ID";

	public static final String ROW_VERSION = "ROW_VERSION";
	
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";	  

	public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
	
	public static final String NAME = "NAME";
	
	public static final String HEADER = "HEADER";
	
	public static final String FOOTER1 = "FOOTER1";

	public static final String FOOTER2 = "FOOTER2";
	
	public static final String FOOTER3 = "FOOTER3";
	
	public static final String LOGO_FILE_NAME = "LOGO_FILE_NAME";

	public static final String LOGO = "LOGO";
}
