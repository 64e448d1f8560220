/*
 * Declares string keys for a keystore record's fields: identity, row version, update stamps and
 * name, then data, virtual-host keystore and active flag. Each value equals its constant's name.
 */
package com.rsa.admin.data;

public interface WebtierKeystoreFieldConstants {
	
	public static final String ID = "ID";
	
	public static final String ROW_VERSION = "ROW_VERSION";

	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	  
	public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
	
	public static final String NAME = "NAME";
	
	public static final String KEYSTORE_DATA = "KEYSTORE_DATA";
	
	public static final String VIRTUAL_HOST_KEYSTORE = "VIRTUAL_HOST_KEYSTORE";
	
	public static final String ACTIVE = "ACTIVE";
	
	
}
