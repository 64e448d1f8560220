package com.rsa.admin.data;

/**
 * This interface is package-private, so outside this package these constants are reached only
 * through WebtierDeploymentDTO.
 */
interface WebtierDeploymentFieldConstants {
	
	/** The Owner Id. */
	public static final String OWNER_ID = "OWNER_ID";

	/** The Time Stamp. */
	public static final String TIME_STAMP = "TIME_STAMP";
	
	/** The Name. */
	public static final String NAME = "NAME";
	
	/** The Description. */
	public static final String DESCRIPTION = "DESCRIPTION";
	
	/** The Host Name. */
	public static final String HOSTNAME = "HOSTNAME";
	
	/** If the Webtier is using a custom certificate. */
	public static final String USE_CUSTOM_CERT = "USE_CUSTOM_CERT";
	
	/** The Webtier Instance Id. */
	public static final String INSTANCE_ID = "INSTANCE_ID";
	
	/** The Webtier Http Port. */
	public static final String HTTP_PORT = "HTTP_PORT";
	
	/** The Last package created on. */
	public static final String LAST_PACKAGE_CREATED_ON = "LAST_PACKAGE_CREATED_ON";
	
	/** The Webtier package status. */
	public static final String PACKAGE_STATUS = "PACKAGE_STATUS";
	
	/** The Webtier Last Hearbeat on. */
	public static final String LAST_HEARTBEAT_ON = "LAST_HEARTBEAT_ON";
	
	/** The Webtier Last Virtual Host Updated On. */
	public static final String LAST_VIRTUAL_HOST_UPDATED_ON = "LAST_VIRTUAL_HOST_UPDATED_ON";
	
	/** The Webtier Install Version. */
	public static final String CURRENT_VERSION = "CURRENT_VERSION";
	
	/** The Webtier Update option. */
	public static final String UPDATE_ENABLED = "UPDATE_ENABLED";
	
	/** The Webtier Install Connected State. */
	public static final String WEBTIER_ONLINE = "WEBTIER_ONLINE";
	
	/** The Self Service State Enabled or Disabled*/
	public static final String SELF_SERVICE_ENABLED = "SELF_SERVICE_ENABLED";
	
	/** The Ctkip State Enabled or Disabled*/
	public static final String CTKIP_ENABLED = "CTKIP_ENABLED";
	
	/** The RBA State Enabled or Disabled*/
	public static final String RBA_ENABLED = "RBA_ENABLED";
	
	/** The Customization version*/
	public static final String CUSTOMIZATION_VERSION = "CUSTOMIZATION_VERSION";
	
	public static final String JVM_VERSION = "JVM_VERSION";

	public static final String APP_SERVER_VERSION = "APP_SERVER_VERSION";

	/**
	 * The key is TLS_VERSION, while the DTO names this property minTLSVersion.
	 */
	public static final String TLS_VERSION = "TLS_VERSION";
}
