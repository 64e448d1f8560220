/*
 * Applies several cache configurations to one IMS service instance in a single update call. It
 * mirrors the single-config command. isReadyToCallExecute requires the instance string and a DTO
 * array. performExecute parses the GUID and converts the array into a collection of the
 * administration component's configs. Each of the four caught com.rsa.common exceptions is
 * rethrown as the command-package exception of the same name.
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
 * Updates multiple cache configuration.
 *
 */
public class UpdateCacheConfigsCommand extends TargetableCommand {

	/** serial version id */
	private static final long serialVersionUID = 5764890567411592006L;

	private String instance = null;
	/**
	 * Elements must be non-null, since the conversion reads each element's name, capacity and
	 * refresh period; currentSize is not carried over.
	 */
	private IMSCacheConfigDTO[] configs = null;
	
	/**
	 * Empty constructor.
	 */
	public UpdateCacheConfigsCommand() {
	}
	
	/**
	 * Constructs a command with an instance and cache configurations. 
	 */
	public UpdateCacheConfigsCommand(String instance, IMSCacheConfigDTO[] configs) {
		this.instance = instance;
		this.configs = configs;
	}
	
	public void setInstance(String instance) {
		this.instance = instance;
	}
	
	public String getInstance() {
		return instance;
	}
	
	public void setConfigs(IMSCacheConfigDTO[] configs) {
		this.configs = configs;
	}
	
	public IMSCacheConfigDTO[] getConfigs() {
		return configs;
	}
	
	/**
	 * An endpoint for execution.
	 */
	@Override
	public void execute() throws InsufficientPrivilegeException,
	InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException,
	CommandException, SystemException {
	 super.execute();
	}
	
	/**
	 * An endpoint for execution.
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
	InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException,
	CommandException, SystemException {
		super.execute(cmdTarget);
	}
	
	@Override
	public void reset() {
		instance = null;
		// Clearing both fields makes isReadyToCallExecute fail until new values are set.
		configs = null;
	}
	
	@Override
	protected byte getCmdCategory() { return 68; }
	
	/**
	 * Overridden to ensure that instance and config parameters are sent over.
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// An empty configs array passes this check, and update is then called with an empty
		// collection.
		if( instance == null || instance.trim().length() == 0 || 
		    configs == null) {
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
		try	{
			IMSCacheAdministration ca = IMSCacheConfigUtils.getAdministration();
			String guid = GUID.parse2(instance).getId();
			// The array overload of convert keeps element order and builds each config with
			// newIMSCacheConfig from a single administration lookup.
			ca.update(guid,IMSCacheConfigUtils.convert(configs));
		} catch(com.rsa.common.InsufficientPrivilegeException  e) {
        	throw new InsufficientPrivilegeException (e);
		} catch(com.rsa.common.UnexpectedDataStoreException e)	{
        	throw new UnexpectedDataStoreException(e);			
		} catch(com.rsa.common.InvalidArgumentException e) {
        	throw new InvalidArgumentException(e);
		} catch(com.rsa.common.DataNotFoundException e)	{
        	throw new DataNotFoundException(e);		
		} catch (GUID.UnknownGUIDTypeException e)	{
        	// The parse exception is discarded, so callers see only this message and the
        	// INVALID_GUID code.
        	throw new InvalidArgumentException("Invalid GUID specified","INVALID_GUID");	
		}
	}
	
}
