/*
 * Exposes the GUID of an identity source for the implementing object.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;

public interface HasIdentitySource {

	public GUID getIdentitySourceId();
}
