package com.rsa.authmgr.admin.configmgt;

/**
 * Constants used by the Agent Configuration code.
 */
public class AgentConfigurationConstants {
	
	/** Operation was successful. */
	public static final String SUCCESS = "SUCCESS";
	
	/** Resource was not found. */
	public static final String NOT_FOUND = "NOT_FOUND";
	
	/** Resource was found, but has not changed since the request. */
	public static final String UPDATE_NOT_REQUIRED = "UPDATE_NOT_REQUIRED";
	
	/** Invalid agent name */ 
	public static final String INVALID_AGENT = "INVALID_AGENT";
	
	/** Configuration data is not valid */
	public static final String INVALID_CONFIG_DATA = "INVALID_CONFIG_DATA";
	
	/** The request was not valid */
	public static final String INVALID_REQUEST = "INVALID_REQUEST";
	
	/** An Invalid configuration time was sent in the request. */
	public static final String INVALID_CONFIG_TIME_SENT = "INVALID_CONFIG_TIME_SENT";
	
	/** An Invalid configuration id was sent in the request. */
	public static final String INVALID_CONFIG_ID_SENT = "INVALID_CONFIG_ID_SENT";
}
