/*
 * Holds node settings as mutable public statics, which stay null or false until assigned, beside
 * two fixed typed-GUID strings.
 */
package com.rsa.common;

import com.rsa.ims.common.IMSGUID;

public class Global {
	
	private static final long serialVersionUID = 1L;

	public static String NODE_ID = null;
	public static String NODE_HOSTNAME = null;
	public static String NODE_IP = null;
	public static boolean IS_ADMIN_NODE = false; 	// is this node the admin node or not    

	/**
	 * Resolved once when this class initializes, which first triggers IMSGUID's initialization.
	 */
	public static final String DEPLOYMENT_ID 			 = IMSGUID.DEPLOYMENT_ID.getTypedGuid();
	public static final String ALL_IDENTITY_SOURCES_ID 	 = IMSGUID.ALL_IDENTITY_SOURCES_ID.getTypedGuid();
}
