package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * TrustDomain is a DTO containing attribute values for a Trust Domain object.  There is no function provided
 * by this object, it is strictly a container of data.
 */
public final class TrustDomain implements Serializable {
	/**
	 * Fixed serial id. Change it only when the serialized form becomes incompatible, since
	 * existing streams will then fail to deserialize.
	 */
	private static final long serialVersionUID = -1890392276059970486L;

	/**
	 * Starts at 0 until a caller sets it.
	 */
	private int rowVersion = 0;
	private GUID guid = null;
	private GUID trustGuid = null;
	private String name = null;

	/**
	 * Gets the row version for this trust domain.
	 * @return row version
	 */
	public int getRowVersion() {
		return this.rowVersion;
	}


	/**
	 * Sets the row version for this trust domain.
	 * @param version row version
	 */
	public void setRowVersion( int version ) {
		this.rowVersion = version;
	}


	/**
	 * Gets the name for this trust domain.
	 * @return name - name
	 */
	public String getName() {
		return this.name;
	}


	/**
	 * Sets the name for this trust domain.
	 * @param aName name
	 */
	public void setName( String aName ) {
		this.name = aName;
	}

	/**
	 * Get the unique id for this trust domain.
	 * @return guid
	 */
	public GUID getKey() {
		return this.guid;
	}

	/**
	 * Set the unique id for this trust domain.
	 * @param id guid
	 */
	public void setKey( GUID id ) {
		this.guid = id;
	}

	/**
	 * Get the trust id.
	 * @return guid
	 */
	public GUID getTrustGuid() {
		return this.trustGuid;
	}

	/**
	 * Set the trust id.
	 * @param id guid
	 */
	public void setTrustGuid( GUID id ) {
		this.trustGuid = id;
	}

}
