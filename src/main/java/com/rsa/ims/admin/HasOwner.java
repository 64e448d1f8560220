/*
 * Exposes an owner GUID for the implementing object.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;

public interface HasOwner {

	public GUID getOwnerId();
}
