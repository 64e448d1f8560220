package com.rsa.riat.authn.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidCertificateException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.riat.authn.STSConfiguration;

/**
 * Stores and retrieves the certificate details used by the STS Service.
 */
public interface STSConfigurationAccess {

	/**
	 * Updates customer certificate details that will be used by STS to sign security tokens
	 * 
	 * @param stsConfigurationBO
	 *            , cannot be null
	 * @throws UnexpectedDataStoreException
	 *             if an unexpected error occurs
	 * @throws InvalidArgumentException
	 *             is thrown if input data is in valid
	 * @throws ConcurrentUpdateException
	 *             is thrown when multiple administrators trying to update data
	 */
	void update(STSConfiguration stsConfigurationBO)
			throws UnexpectedDataStoreException, InvalidArgumentException,
			ConcurrentUpdateException, InsufficientPrivilegeException, InvalidCertificateException;

	/**
	 * Retrieves customer certificate details that will be used by STS Service
	 * to sign security tokens
	 * 
	 * @param instanceID
	 *            , cannot be null
	 * @return the stored configuration of the instance
	 * @throws DataNotFoundException
	 *             if no configuration is stored for the instance
	 */
	STSConfiguration lookup(GUID instanceID) throws DataNotFoundException,
			InsufficientPrivilegeException;

}
