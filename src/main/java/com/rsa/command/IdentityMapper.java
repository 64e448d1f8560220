package com.rsa.command;

import com.rsa.common.TrustDisabledException;

/**
 * Interface for mapper between external authenticate Principal to IMS
 * Principal
 */
public interface IdentityMapper
{
	/**
	 * Throws TrustDisabledException from implementations that refuse mapping.
	 */
	public com.rsa.ims.admin.Principal mapIdentity(
			java.security.Principal external) throws TrustDisabledException;
}
