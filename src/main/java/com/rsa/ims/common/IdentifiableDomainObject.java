package com.rsa.ims.common;

import com.rsa.common.GUID;

/**
 * A domain object identified by a globally unique identifier.
 *
 */
public interface IdentifiableDomainObject {

	/**
	 * Returns the globally unique identifier for this object.
	 * 
	 * @return 	the globally unique identifier for this object.
	 */
	GUID getGuid();
	
	/**
	 * Sets the globally unique identifier for this object.
	 * 
	 * @param guid		the globally unique identifier for this object.
	 */
	void setGuid(GUID guid);
	
}
