/*
 * Serializable record for one trust instance, holding its row version, key GUID, name, type code,
 * location and owning trust GUID behind plain getters and setters, with the type codes listed as
 * TYPE_* constants.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

public final class TrustInstance implements Serializable
{
	private static final long serialVersionUID = -8002899740128706266L;
	/**
	 * Starts at 0 and is changed only through setRowVersion.
	 */
	private int rowVersion = 0;
	private GUID guid = null;
	private String name = null;
	// one of the TYPE_* constants below
	private int type;          

	private String location = null;
	private GUID trustGuid  = null;
	
	public final static int TYPE_PRIMARY = 1;
	public final static int TYPE_REPLICA = 2;
	public final static int TYPE_PREFERRED = 3;
	public final static int TYPE_FAILOVER = 4;
	public final static int TYPE_LOCAL_PREFERRED = 5;
	public final static int TYPE_LOCAL_FAILOVER = 6;
	

	
	/**
	 * @return the rowVersion
	 */
	public int getRowVersion()
	{
		return rowVersion;
	}

	/**
	 * @param rowVersion the rowVersion to set
	 */
	public void setRowVersion(int rowVersion)
	{
		this.rowVersion = rowVersion;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * The key is stored in the field named guid, so getKey and setKey read and write that field.
	 */
	public GUID getKey()
	{
		return guid;
	}

	public void setKey(GUID key)
	{
		this.guid = key;
	}
	
	
	public GUID getTrustGuid()
	{
		return trustGuid;
	}

	public void setTrustGuid(GUID trustGuid)
	{
		this.trustGuid = trustGuid;
	}

	public int getType() {
		return type;
	}

	/**
	 * Stores any int unchanged; nothing here checks it against the TYPE_* constants, so callers
	 * must pass one of them.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	
}
