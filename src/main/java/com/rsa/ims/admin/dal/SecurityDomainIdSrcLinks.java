package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * Data store object representing a single row in the Security Domain mappings
 * table
 * 
 * Security Domain GUID -> Identity Source GUIDs (one or multiple)
 */
public class SecurityDomainIdSrcLinks implements Serializable {

	/**
	 * Both fields stay null after the no-argument constructor until a setter is called.
	 */
	private GUID securityDomainGUID;
	/**
	 * The array is stored and returned as the same reference with no copy, so a change made by the
	 * caller shows up in this object.
	 */
	private GUID[] identitySourceGUIDs;

	/**
	 * @param securityDomainGUID Security Domain GUID
	 * @param identitySourceGUIDs Identity Source GUIDs linked to the Security Domain
	 */
	public SecurityDomainIdSrcLinks(GUID securityDomainGUID, GUID[] identitySourceGUIDs) {
		// Neither argument is checked, so a null GUID or a null or empty array is kept exactly as
		// passed.
		this.securityDomainGUID = securityDomainGUID;
		this.identitySourceGUIDs = identitySourceGUIDs;
	}

	/**
	 * Default constructor
	 */
	public SecurityDomainIdSrcLinks() {
	}

	/**
	 * Gets the Security Domain GUID
	 * 
	 * @return the Security Domain GUID
	 */
	public GUID getSecurityDomainGUID() {
		return securityDomainGUID;
	}

	/**
	 * Sets the Security Domain GUID
	 * 
	 * @param securityDomainGUID Security Domain GUID
	 */
	public void setSecurityDomainGUID(GUID securityDomainGUID) {
		this.securityDomainGUID = securityDomainGUID;
	}

	/**
	 * Gets the array of binary Identity Source GUIDs
	 * 
	 * @return the array of binary Identity Source GUIDs
	 */
	public GUID[] getIdentitySourceGUIDs() {
		return identitySourceGUIDs;
	}

	/**
	 * Sets an array of binary Identity Source GUIDs
	 * 
	 * @param identitySourceGUIDs Array of binary Identity Source GUIDs to set
	 */
	public void setIdentitySourceGUIDs(GUID[] identitySourceGUIDs) {
		// The array is kept without a copy, the same as the one given to the constructor.
		this.identitySourceGUIDs = identitySourceGUIDs;
	}
}
