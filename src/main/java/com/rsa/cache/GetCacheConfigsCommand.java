/*
 * Fetches the cache configurations of one IMS service instance as DTOs. isReadyToCallExecute
 * rejects a null or blank instance string. performExecute parses that string as a GUID, asks the
 * cache administration component for the instance's configurations and stores the converted array
 * in configs. copyResult then carries that array over from another command of this class.
 */
package com.rsa.cache;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.cache.IMSCacheAdministration;

/**
 * Retrieves cache configurations.
 *
 */
public class GetCacheConfigsCommand extends TargetableCommand {

	/** serial verison id */
	private static final long serialVersionUID = -6494616083342196592L;
	
	private String instance = null;
	private IMSCacheConfigDTO[] configs = null;	
	
	/**
	 * Empty constructor.  
	 */
	public GetCacheConfigsCommand() {}
	
	/**
	 * Constructs command with an IMS service instance GUID represented as a
	 * string.
	 */
	public GetCacheConfigsCommand(String instance) {
		this.instance = instance;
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
	 * An endpoint of execution.
	 */
	@Override
	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}
	
	/**
	 * An endpoint of execution.
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(cmdTarget);
	}
	
	@Override
	public void reset() {
		instance = null;
		// Clearing configs as well keeps a reused command from reporting the previous result.
		configs = null;
	}
	
	@Override
	protected byte getCmdCategory() { return 66; }
	
	/**
	 * Filter instance parameter before sending the command out for execution.
	 */
	@Override
	protected boolean isReadyToCallExecute() { 
		// Whitespace-only values count as missing because of the trim.
		if(instance == null || instance.trim().length() == 0) {
			return false;
		}
		else 
			return true;
	}
	
	@Override
	protected byte getTxOption() { return 0; }
	
	@Override
	protected void copyResult(TargetableCommand tc) {
		// tc must be a GetCacheConfigsCommand or the cast fails, and the array reference is shared
		// with it rather than copied.
		configs = ((GetCacheConfigsCommand) tc).configs;
	}

	/**
	 * Delegated to the cache administration component.
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {
		try {
			IMSCacheAdministration ca = IMSCacheConfigUtils.getAdministration();
			String guid = GUID.parse2(instance).getId();			
			// This picks the Collection overload of convert, which copies name, current size,
			// capacity and refresh period into a new DTO array sized to the collection.
			configs = IMSCacheConfigUtils.convert(ca.getConfigs(guid));
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			// The parse exception is dropped, so callers get only this message and the
			// INVALID_GUID code.
			throw new InvalidArgumentException("Invalid GUID specified", "INVALID_GUID");
		}
	}

}
