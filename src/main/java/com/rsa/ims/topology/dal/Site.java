/*
 * Holds the database host name and instance GUID of one replication site, as filled in by the
 * topology data access layer.
 */
package com.rsa.ims.topology.dal;

import com.rsa.common.GUID;

public class Site {
	private GUID instanceID;
	private String dbNodeHostName;

	public String getDbNodeHostName() {
		return dbNodeHostName;
	}

	public void setDbNodeHostName(String dbNodeHostName) {
		this.dbNodeHostName = dbNodeHostName;
	}

	public GUID getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(GUID instanceID) {
		this.instanceID = instanceID;
	}
}
