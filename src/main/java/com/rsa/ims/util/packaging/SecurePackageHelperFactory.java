package com.rsa.ims.util.packaging;

import com.rsa.ims.util.packaging.impl.SecurePackageFactory;

/**
 * A factory for creating instances of {@link SecurePackageHelper} implementations
 * to simplify extraction and validation of packages.
 */
public class SecurePackageHelperFactory 
{
	/**
	 * Creates a SecurePackageHelper.
	 * 
	 * @throws SecurePackageException
	 */
	public SecurePackageHelper buildSecurePackageHelper()
			throws SecurePackageException 
	{
		// A new factory is created on every call, so each call returns a helper built
		// independently.
		SecurePackageFactory factory = new SecurePackageFactory();
		return factory.buildSecurePackageHelper();
	}
}
