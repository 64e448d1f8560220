package com.rsa.authmgr.internal.admin.servermgt;

import com.rsa.authmgr.internal.common.configuration.ServerConfiguration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

/**
 * This interface is used to generate/delete/download a server config.
 */
public interface ServerConfigGenerator
{
	public static final String BEAN_NAME = "ServerConfigGenerator";



    /**
     * @return
     * @throws com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerationException
     * @throws InsufficientPrivilegeException 
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     */
   
	public GUID generateServerConfig()
	        throws ServerConfigGenerationException,
	        InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
	
	/**
	 * @return byte[] containing server config
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException 
	 * @throws ServerConfigGenerationException 
	 */
	public byte[] trustedGenerateServerConfig()
	        throws ServerConfigGenerationException, DataNotFoundException,
	        InsufficientPrivilegeException;

    /**
     * @param serverConfigDetails
     * @return
     * @throws com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerationException
     * @throws InsufficientPrivilegeException 
     * @throws InvalidArgumentException 
     */
    public GUID generateServerConfig(ServerConfiguration serverConfigDetails) throws ServerConfigGenerationException, InsufficientPrivilegeException, InvalidArgumentException;

	/**
     * @return object containing params which would be used to create new
     *         server config.
     * @throws DataNotFoundException 
     * @throws ServerConfigGenerationException 
     */
    public abstract ServerConfiguration getServerConfigParameters()
            throws ServerConfigGenerationException, DataNotFoundException;


	public abstract void deleteServerConfig(GUID id)
        throws InsufficientPrivilegeException, DataNotFoundException;
	/**
     * @return byte array containing the server config
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ServerConfigGenerationException
     */
    public abstract byte[] downloadServerConfig(GUID id)
            throws ServerConfigGenerationException,
            InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException; 

	

}
