package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * TrustInstance is a DTO containing attribute values for a Trust Instance object.
 */
public final class TrustInstance implements Serializable {
	/**
	 * Fixed serial id. Changing it breaks deserialization of instances written before the change.
	 */
	private static final long serialVersionUID = -8002899740128706266L;

	/**
	 * Values for type, running from 1 to 6. The type field defaults to 0, which matches none of
	 * them until setType is called.
	 */
	public static final int TYPE_PRIMARY = 1;
	public static final int TYPE_REPLICA = 2;
	public static final int TYPE_PREFERRED = 3;
	public static final int TYPE_FAILOVER = 4;
	public static final int TYPE_LOCAL_PREFERRED = 5;
	public static final int TYPE_LOCAL_FAILOVER = 6;

	private int rowVersion = 0;
	private GUID guid = null;
	private String name = null;
	private int type;
	private String location = null;
	private GUID trustGuid = null;

	/**
	 * Gets the row version for this trust instance.
	 * @return row version
	 */
	public int getRowVersion() {
		return this.rowVersion;
	}

	/**
	 * Sets the row version for this trust instance.
	 * @param version row version
	 */
	public void setRowVersion( int version ) {
		this.rowVersion = version;
	}


	/**
	 * Gets the name for this trust instance.
	 * @return name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the name for this trust instance.
	 * @param aName name
	 */
	public void setName( String aName ) {
		this.name = aName;
	}


	/**
	 * Gets the location for this trust instance.
	 * @return location
	 */
	public String getLocation() {
		return this.location;
	}

	/**
	 * Sets the location for this trust instance.
	 * @param aNotes location
	 */
	public void setLocation( String aNotes ) {
		this.location = aNotes;
	}
	/**
	 * Gets the unique id for this trust instance.
	 * @return guid
	 */
	public GUID getKey() {
		return this.guid;
	}

	/**
	 * Sets the unique id for this trust instance.
	 * @param id guid
	 */
	public void setKey( GUID id ) {
		this.guid = id;
	}

	/**
	 * Gets the trust id.
	 * @return guid
	 */
	public GUID getTrustGuid() {
		return this.trustGuid;
	}

	/**
	 * Sets the trust id.
	 * @param guid guid
	 */
	public void setTrustGuid( GUID guid ) {
		this.trustGuid = guid;
	}

	/**
	 * Gets the type for this trust instance.
	 * @return type
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Sets the type for this trust instance.
	 * @param type int
	 */
	public void setType( int type ) {
		this.type = type;
	}
}
