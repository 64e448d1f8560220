package com.rsa.ucm.admin;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationConfigHelper;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to update UCM authentication configuration.
 */
public class UpdateUCMAuthenticationConfigCommand extends TargetableCommand {

	/** For Serializable. */
	private static final long serialVersionUID = -7128963359844787126L;
	/**
	 * Authentication configuration passed for update.
	 */
	private AuthenticationConfigDTO authenticationConfig = null;

	/**
	 * Sets the authentication configuration for update.
	 * 
	 * @param authenticationConfig The authentication configuration for update.
	 */
	public void setAuthenticationConfig(
			AuthenticationConfigDTO authenticationConfig) {
		this.authenticationConfig = authenticationConfig;
	}

	/**
	 * Returns the authentication configuration of this command.
	 * 
	 * @return the authentication configuration of this command.
	 */
	public AuthenticationConfigDTO getAuthenticationConfig() {
		return authenticationConfig;
	}

	/**
	 * Resets this command.
	 */
	@Override
	public void reset() {
		authenticationConfig = null;
	}

	/**
	 * Verifies that this command is ready to execute.
	 * 
	 * @see com.rsa.command.Command#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// A null configuration stops execution; its content is not checked here.
		if (authenticationConfig != null)
			return true;

		return false;
	}

	/**
	 * This command does not return a result.
	 * 
	 * @see com.rsa.command.Command#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		return false;
	}

	/**
	 * This method performs the actual work associated with the
	 * UpdateUCMAuthenticationConfigCommand.
	 * 
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException,
			InvalidConfigurationException, InsufficientPrivilegeException {
		Executive.execute(this);
	}

	private final static class Executive {

		/** Protected constructor */
		protected Executive() {
		}

		/**
		 * This method performs the actual work associated with the
		 * UpdateUCMAuthenticationConfigCommand.
		 * 
		 * @param cmd
		 *            the UpdateUCMAuthenticationConfigCommand.
		 */
		public static void execute(UpdateUCMAuthenticationConfigCommand cmd)
				throws CommandException, SystemException,
				InvalidConfigurationException, InsufficientPrivilegeException {
			try {

				// Both helpers are fetched by bean name inside the try, so a lookup failure comes
				// out as SystemException.
				AuthenticationConfigHelper cfgHelper = (AuthenticationConfigHelper) ComponentUtils
						.getBean("UCMAuthenticationConfigHelper");
				ConfigConverter configConverter = (ConfigConverter) ComponentUtils
						.getBean("ConfigConverter");
				AuthenticationConfigDataDTO bizDto = configConverter
						.convertToBizDTO(cmd.authenticationConfig);
				cfgHelper.updateConfigData(bizDto);
			} catch (com.rsa.common.InsufficientPrivilegeException exception) {
				throw new InsufficientPrivilegeException(exception);
			} catch (InvalidArgumentException exception) {
				// Invalid argument errors from conversion or update are reported as invalid
				// configuration.
				throw new InvalidConfigurationException(exception);
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}

	}
}
