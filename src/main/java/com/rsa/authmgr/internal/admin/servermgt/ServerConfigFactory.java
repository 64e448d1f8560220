package com.rsa.authmgr.internal.admin.servermgt;

import com.rsa.authmgr.internal.admin.servermgt.impl.ServerConfig;
import com.rsa.authmgr.internal.common.configuration.ServerConfiguration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;

/**
 * This is the factory which builds server configs.
 */
public interface ServerConfigFactory
{
	public static final String BEAN_NAME = "ServerConfigFactory";


	/**
	 * @return ServerConfig created using default parameters.
	 * @throws ServerConfigGenerationException
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 */
	public abstract ServerConfig buildDefaultServerConfig() throws ServerConfigGenerationException,
	        DataNotFoundException, InsufficientPrivilegeException;
	
    /**
     * @param config 
     * @return ServerConfig created using default parameters and additional 
     *  parameters set in config.
     * @throws ServerConfigGenerationException
     * @throws InsufficientPrivilegeException
     */
    public abstract ServerConfig buildServerConfig(ServerConfiguration config)
            throws ServerConfigGenerationException,
            InsufficientPrivilegeException;
}
