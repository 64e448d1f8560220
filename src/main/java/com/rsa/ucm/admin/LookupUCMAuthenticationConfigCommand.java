package com.rsa.ucm.admin;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.UCMAuthenticationConfigHelper;

/**
 * Command for looking up the UCM Authentication Config.
 */
public class LookupUCMAuthenticationConfigCommand extends TargetableCommand {
	/**
	 * Serialized form identifier; keep it stable while the field set is unchanged.
	 */
	private static final long serialVersionUID = -4310425051148818696L;

	// output of this command is a AuthenticationConfigDTO
	private AuthenticationConfigDTO authenticationConfig = null;
	// the guid of the authn config parameter set
	private String guid = null;
	
	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.AbstractCommand#getCmdCategory()
	 */
	@Override
	protected byte getCmdCategory() {
		return 66;
	}
	
	/**
	 * Sets the authenticationConfig
	 * @param authenticationConfig the authenticationConfig
	 */
	public void setAuthenticationConfig(AuthenticationConfigDTO authenticationConfig) {
		this.authenticationConfig = authenticationConfig;
	}

	/**
	 * Returns the authenticationConfig
	 * @return the authenticationConfig
	 */
	public AuthenticationConfigDTO getAuthenticationConfig() {
		return authenticationConfig;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.AbstractCommand#reset()
	 */
	@Override
	public void reset() {
		guid = null;
		authenticationConfig = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.AbstractCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// The lookup needs a guid; without one the command is not ready to run.
		if(guid == null) {
			return false;
		}
		else {
			return true;
		}
	}
	
    /*
     * (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#copyResult(com.rsa.command.AbstractCommand)
     */
    protected void copyResult(TargetableCommand targetableCommand) {
    	LookupUCMAuthenticationConfigCommand cmd = (LookupUCMAuthenticationConfigCommand)targetableCommand;
        // Reads the field directly rather than through the getter; only the output is copied.
        this.authenticationConfig = cmd.authenticationConfig;
    }
	
	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.AbstractCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException {
		Executive.execute(this);
	}
	
	/**
	 * Private inner class to do the actual work.
	 */
    private static final class Executive {

        protected Executive() {
        }

		/**
		 * Executes the command.
		 * @param cmd for this operation
		 * @throws SystemException
		 * @throws CommandException
		 * @throws InsufficientPrivilegeException
		 */
		public static void execute(LookupUCMAuthenticationConfigCommand cmd) throws CommandException,
				SystemException ,InsufficientPrivilegeException {
			try {
				// Both helper and converter beans are fetched on every execution, not cached.
				UCMAuthenticationConfigHelper cfgHelper = (UCMAuthenticationConfigHelper)
						ComponentUtils.getBean("UCMAuthenticationConfigHelper");
				AuthenticationConfigDataDTO bizDto = cfgHelper.lookupConfigData(cmd.guid);
				ConfigConverter configConverter = (ConfigConverter)
						ComponentUtils.getBean("ConfigConverter");
				// The business DTO is converted to the command-layer DTO before being handed back
				// to the caller.
				cmd.authenticationConfig = configConverter.convertToCmdDTO(bizDto);
			} catch (com.rsa.common.InsufficientPrivilegeException exception) {
				// Only privilege failures are translated; any other exception from the helper or
				// converter propagates unchanged.
				throw new InsufficientPrivilegeException(exception);
			}
		}
	}

	/**
	 * Sets the guid
	 * @param authnPolicyGuid the guid of the authn config to set
	 */
	public void setGuid(String authnPolicyGuid) {
		this.guid = authnPolicyGuid;
	}
	
	/**
	 * Returns the guid
	 * @return the guid
	 */
	public String getGuid() {
		return this.guid;
	}
}
