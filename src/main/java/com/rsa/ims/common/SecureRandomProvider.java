package com.rsa.ims.common;

import java.security.SecureRandom;

/**
 * Source of SecureRandom instances; ThreadLocalSecureRandomProvider uses one as its master
 * generator.
 */
public interface SecureRandomProvider 
{
	
	/**
	 * Get a new {@link SecureRandom} number generator.
	 * 
	 * @return returns a {@link SecureRandom} instance.
	 */
	public java.security.SecureRandom getSecureRandom();
	
}
