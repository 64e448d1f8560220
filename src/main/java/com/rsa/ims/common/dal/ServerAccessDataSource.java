/*
 * Single-connection data source whose jdbc driver class is chosen from the database type stored in
 * server access info. Either setter stores its value and, once type, user type and access info are
 * all non-null, sets the driver class name.
 */
package com.rsa.ims.common.dal;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class ServerAccessDataSource extends SingleConnectionDataSource {
	private static TraceLog trace = TraceLog.getTraceLogger(ServerAccessDataSource.class);

	private ServerAccessInfo serverAccessInfo = null;
	private String dbType = null;
	/**
	 * The non-null default means that setting the access info alone is enough to configure the
	 * driver.
	 */
	private String userType = "EMPTY_USER_TYPE";

	private void initConfiguation(String dbType, ServerAccessInfo accessInfo, String userType)
		throws ValueNotFoundException, FieldException 
	{
		String dbDriver = DatabaseInfo.getConnectionDriver(dbType);

		setDriverClassName(dbDriver);
		
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE,"dbDriver => " + dbDriver);
		}
	}

	private boolean checkProperties() {
		return ( dbType != null && userType != null && serverAccessInfo != null);
	}
	
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) throws ValueNotFoundException, FieldException {
		this.userType = userType;
	
		if (checkProperties()) {
			initConfiguation(dbType, serverAccessInfo, this.userType);
		}
	}

	public String getDbType() {
		return dbType;
	}

	public ServerAccessInfo getServerAccessInfo() {
		return serverAccessInfo;
	}

	public void setServerAccessInfo(ServerAccessInfo serverAccessInfo) throws ValueNotFoundException, FieldException {
		this.serverAccessInfo = serverAccessInfo;
		// serverAccessInfo must be non-null; the type read here decides the driver, and an unknown
		// type makes DatabaseInfo throw SystemException.
		this.dbType = serverAccessInfo.getStringValue("com.rsa.db.type");
		
		if (checkProperties()) {
			initConfiguation(this.dbType, this.serverAccessInfo, userType);
		}
	}
}
