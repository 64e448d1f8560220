/*
 * Reads the current authentication configuration and exposes it as an AuthenticationConfigDTO
 * result on the command. performExecute looks up two beans by name, asks the helper for the stored
 * configuration data and has the converter map it into the command-layer DTO held in
 * authenticationConfig. copyResult moves that field from another instance of this command onto
 * this one, and reset puts it back to null. Both public execute overloads only pass through to
 * TargetableCommand.
 */
package com.rsa.authn.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationConfigHelper;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;
import com.rsa.ims.components.ComponentUtils;

public class LookupAuthenticationConfigCommand extends TargetableCommand
{
	private static final long serialVersionUID = 547679979241566230L;
	private AuthenticationConfigDTO authenticationConfig = null;
	

	/**
	 * Returns a fixed category code to the command framework.
	 */
	@Override
    protected byte getCmdCategory(){ return(66); }
	public void setAuthenticationConfig(AuthenticationConfigDTO authenticationConfig){ this.authenticationConfig = authenticationConfig; }
	public AuthenticationConfigDTO getAuthenticationConfig(){ return authenticationConfig; }

    
	
	@Override
	public void reset(){
		this.authenticationConfig = null;
	}
	
	
	@Override
	public void execute() throws InsufficientPrivilegeException, CommandException, SystemException
	{
		super.execute();
	}	
	
	
	@Override
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, CommandException, SystemException
	{
		super.execute(cmdTarget);
	}	
	
	
	@Override
	protected void copyResult(TargetableCommand targetableCommand) 
	{
		// The cast expects the other command to be a LookupAuthenticationConfigCommand, and any
		// other TargetableCommand type raises ClassCastException. Only the reference is taken, so
		// both commands then point at one DTO.
		this.authenticationConfig = ((LookupAuthenticationConfigCommand)targetableCommand).authenticationConfig;
	}

	
	@Override
	protected void performExecute() throws InsufficientPrivilegeException 
	{
		AuthenticationConfigHelper cfgHelper = (AuthenticationConfigHelper)ComponentUtils.getBean("AuthenticationConfigHelper");
		ConfigConverter configConverter = (ConfigConverter)ComponentUtils.getBean("ConfigConverter");
		
		try
		{
			AuthenticationConfigDataDTO bizDto = cfgHelper.lookupConfigData();
			this.authenticationConfig = configConverter.convertToCmdDTO(bizDto);
		}
		catch(com.rsa.common.InsufficientPrivilegeException exception)
		{
			throw new InsufficientPrivilegeException(exception);
		}
	}
}
