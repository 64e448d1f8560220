/*
 * Applies one cache configuration to an IMS service instance. The caller supplies the instance
 * GUID as a string and a DTO. isReadyToCallExecute requires a non-blank instance and a non-null
 * config. performExecute parses the GUID, converts the DTO into the administration component's
 * config type and passes both to its update method. Nothing is returned, and each of the four
 * com.rsa.common exceptions it catches is rethrown as the command-package exception of the same
 * name.
 */
package com.rsa.cache;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.cache.IMSCacheAdministration;

/**
 * Update a cache's configuration parameters.
 *
 */
public class UpdateCacheConfigCommand extends TargetableCommand {

	/** serial version id */
	private static final long serialVersionUID = 5764890567411592006L;
    
	private String instance = null;
	/**
	 * Only name, capacity and refresh period reach the update, because the conversion ignores
	 * currentSize.
	 */
	private IMSCacheConfigDTO config = null;
	
	/**
	 * Empty constructor.
	 */
	public UpdateCacheConfigCommand() {
	}
	
	/**
	 * Constructs a command with an instance and cache configuration. 
	 */
	public UpdateCacheConfigCommand(String instance, IMSCacheConfigDTO config) {
		this.instance = instance;
		this.config = config;
	}
	
	public void setInstance(String instance) {
		this.instance = instance;
	}
	
	public String getInstance() {
		return instance;
	}
	
	public void setConfig(IMSCacheConfigDTO config) {
		this.config = config;
	}
	
	public IMSCacheConfigDTO getConfig() {
		return config;
	}
	
	/**
	 * An endpoint for the execution.
	 */
	@Override
	public void execute() throws InsufficientPrivilegeException,
	InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException,
	CommandException, SystemException {
	 super.execute();
	}
	
	/**
	 * An endpoint for the execution.
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
	InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException,
	CommandException, SystemException {
		super.execute(cmdTarget);
	}
	
	@Override
	public void reset() {
		// Both fields are cleared, so isReadyToCallExecute fails until they are set again.
		instance = null;
		config = null;
	}
	
	@Override
	protected byte getCmdCategory() { return 68; }
	
	/**
	 * Overridden to ensure that instance and config parameters are sent over.
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Only presence is checked here; the GUID format is checked later by GUID.parse2 in
		// performExecute.
		if( instance == null || instance.trim().length() == 0 || 
		    config == null) {
			return false;
		}
		else 
			return true;
	}
	
	/**
	 * @see TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		return false;
	}
	
	/**
	 * Delegated to the cache administration component.
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {
		try {
			IMSCacheAdministration ca = IMSCacheConfigUtils.getAdministration();
			String guid = GUID.parse2(instance).getId();
			// convert builds the new config through newIMSCacheConfig, which fetches the
			// administration component a second time.
			ca.update(guid,IMSCacheConfigUtils.convert(config));
		} catch(com.rsa.common.InsufficientPrivilegeException  e) {
        	throw new InsufficientPrivilegeException(e);
		} catch(com.rsa.common.UnexpectedDataStoreException e)	{
        	throw new UnexpectedDataStoreException(e);			
		} catch(com.rsa.common.InvalidArgumentException e) {
        	throw new InvalidArgumentException(e);
		} catch(com.rsa.common.DataNotFoundException e)	{
        	throw new DataNotFoundException(e);		
		} catch (GUID.UnknownGUIDTypeException e)	{
        	// A malformed instance string is reported as an invalid argument, but with a fixed
        	// message and the INVALID_GUID code instead of a wrapped cause.
        	throw new InvalidArgumentException("Invalid GUID specified","INVALID_GUID");	
		}
	}
	
}
