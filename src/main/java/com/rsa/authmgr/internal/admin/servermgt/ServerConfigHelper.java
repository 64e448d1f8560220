package com.rsa.authmgr.internal.admin.servermgt;

import com.rsa.authmgr.internal.common.configuration.ServerConfiguration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;

/**
 * Looks up and updates the stored server configuration data.
 */

public interface ServerConfigHelper
{

	public static final String COMPONENT_ID = "AMConfigHelper";

    /**
     * @return ServerConfiguration Will return currently set serverConfiguration. 
     */
	public abstract ServerConfiguration lookupConfigData()
	        throws DataNotFoundException, ServerConfigGenerationException;
	
	/**
	 * this method will put a new value in database
	 * @param configuration which is to be stored in database
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidConfigurationException
	 */
	public abstract void updateConfigData(ServerConfiguration configuration)
	        throws InsufficientPrivilegeException,
	        InvalidConfigurationException;
}
