/*
 * Writes an AuthenticationConfigDTO supplied by the caller into the stored authentication
 * configuration. The DTO comes in through the constructor or the setter, and isReadyToCallExecute
 * reports the command ready only when it is non-null. performExecute converts it into the business
 * DTO with the ConfigConverter bean and passes that to the AuthenticationConfigHelper bean's
 * update. Privilege and argument exceptions from that path become command exceptions.
 * hasReturnResult returns false, so the command carries no result, and reset clears the input.
 */
package com.rsa.authn.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationConfigHelper;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;
import com.rsa.ims.components.ComponentUtils;

public class UpdateAuthenticationConfigCommand extends TargetableCommand
{
	private static final long serialVersionUID = 1192964529760493683L;
	private AuthenticationConfigDTO authenticationConfig = null;
	
    /**
     * Constructs a {@link UpdateAuthenticationConfigCommand}.
     */
    public UpdateAuthenticationConfigCommand() {
        super();
    }

	
    /**
     * Constructs a {@link UpdateAuthenticationConfigCommand}.
     */
	public UpdateAuthenticationConfigCommand(AuthenticationConfigDTO authenticationConfig){
		this.authenticationConfig = authenticationConfig;
	}

	
	public void setAuthenticationConfig(AuthenticationConfigDTO authenticationConfig){ this.authenticationConfig = authenticationConfig; }
	public AuthenticationConfigDTO getAuthenticationConfig(){ return this.authenticationConfig; }
	
	@Override
	public void reset(){
		this.authenticationConfig = null;
	}
	
	
	@Override
	public void execute() throws InsufficientPrivilegeException, InvalidConfigurationException, CommandException, SystemException
	{
		super.execute();
	}	
	
	
	@Override
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, InvalidConfigurationException, CommandException, SystemException
	{
		super.execute(cmdTarget);
	}	
	
	
	/**
	 * Ready only when a configuration has been supplied; a null field, as after reset(), reports
	 * not ready.
	 */
	@Override
	protected boolean isReadyToCallExecute()
	{
		if(this.authenticationConfig != null)
			return(true);
		else
			return(false);
	}
	
	
	/**
	 * The command produces no result, so no copyResult override is needed here.
	 */
	@Override
	protected boolean hasReturnResult(){ return(false); }

	
	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidConfigurationException 
	{
		AuthenticationConfigHelper cfgHelper = (AuthenticationConfigHelper)ComponentUtils.getBean("AuthenticationConfigHelper");
		ConfigConverter configConverter = (ConfigConverter)ComponentUtils.getBean("ConfigConverter");
		
		try
		{
			// Conversion runs first, so if the converter throws, updateConfigData is never called.
			AuthenticationConfigDataDTO bizDto = configConverter.convertToBizDTO(this.authenticationConfig);
			cfgHelper.updateConfigData(bizDto);
		}
		catch(com.rsa.common.InsufficientPrivilegeException exception)
		{
			throw new InsufficientPrivilegeException(exception);
		}
		catch(InvalidArgumentException exception)
		{
			throw new InvalidConfigurationException(exception);
		}
	}
}
