package com.rsa.authmgr.radius.common;

/**
 * Defines the constants to be used by the RSA RADIUS product.
 * 
 */
public class Constants {

    //Default port of the server admin web service
	public static final int DEFAULT_SERVER_ADMIN_PORT = 1813;
	
	/**
	 * Default port for the RADIUS operations console, separate from the server admin port above.
	 */
	public static final int DEFAULT_RADIUS_OPS_CONSOLE_PORT = 7082;

}
