/*
 * Validates an SMTP configuration object supplied through setSmtpConfigDTO, converts it to
 * configuration values and writes them for the home instance through the ConfigurationService
 * bean. Callers must set the object before executing: isReadyToCallExecute reports not ready while
 * it is null. Exceptions from the configuration service are rethrown as the command-package
 * exceptions of the same names. Nothing is returned to the caller.
 */
package com.rsa.smtp;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.smtp.SMTPConfigConverter;
import com.rsa.smtp.data.SMTPConfigurationDTO;

import java.util.regex.Pattern;

/**
 * Command which implements functionality to update SMTP configuration for IMS.
 *
 */
public class UpdateSMTPConfigurationCommand extends TargetableCommand {
	/**
	 * Serial version id of this class.
	 */
	private static final long serialVersionUID = 1294250225588417441L;

	/**
	 * Container for SMTPConfiguration data.
	 */
	private SMTPConfigurationDTO smtpConfigDTO;

	/**
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	@Override
	public void execute() throws DataNotFoundException, InsufficientPrivilegeException,
			UnexpectedDataStoreException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	/**
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
			InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidArgumentException, CommandException,
			SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
			UnexpectedDataStoreException, InvalidConfigurationException, InvalidArgumentException {

		// Validation runs before the bean lookup, so bad input fails without writing any
		// configuration.
		validateInput();
		
		GUID instanceId = HomeInstanceID.get();
		ConfigurationService config = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");

		try {
			// A failure here leaves the command's object unchanged, so it can be corrected and
			// executed again.
			config.setConfiguration(instanceId.getId(),
					SMTPConfigConverter.convertToConfigValues(smtpConfigDTO));
		} catch (com.rsa.common.InvalidConfigurationException e) {
			throw new InvalidConfigurationException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
	}

	@Override
	protected boolean hasReturnResult() {
		// An update sends nothing back, so the framework has no result to copy.
		return false;
	}

	/**
	 * Resets the command.
	 */
	public void reset() {
		// After a reset the command is not ready to execute until a new object is set.
		this.smtpConfigDTO = null;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		return this.smtpConfigDTO != null;
	}

	/**
	 * Validate input data.
	 * @throws InvalidArgumentException If there are any data issues with the input.
	 */
	private void validateInput() throws InvalidArgumentException {
		// This null check gives an INSUFFICIENT_DATA error before any getter is called on the
		// object.
		if (this.smtpConfigDTO == null) {
			throw new InvalidArgumentException(
					"Required data SMTPConfigurationDTO is missing from command", "INSUFFICIENT_DATA");
		}

		String host = this.smtpConfigDTO.getHost();
		// Only an empty host is rejected; a null host passes, so "" fails while null goes on to
		// the service.
		if (host != null && host.length() == 0) {
			String message = "The value for Host contains an empty string.";
			throw new InvalidArgumentException(
					"Invalid input data. Validation failed for Host. " + message, "INVALID_DATA", "Host", message);
		}

		// Credentials are checked only when authentication is on; with it off, user and password
		// may be null or empty.
		if (this.smtpConfigDTO.isAuthenticate()) {
			String user = this.smtpConfigDTO.getUser();
			String password = this.smtpConfigDTO.getPassword();

			if (user == null || user.length() == 0) {
				throw new InvalidArgumentException("Required data User is missing from command", "INSUFFICIENT_DATA");
			}

			if (password == null || password.length() == 0) {
				throw new InvalidArgumentException("Required data Password is missing from command",
						"INSUFFICIENT_DATA");
			}

			// The pattern accepts any user name without <, >, &, % or a backtick: "mail-user"
			// passes, "a<b" fails. Empty names were already rejected above.
			Pattern userPattern = Pattern.compile("^[^<>&%`]*$");
			if (!userPattern.matcher(user).matches()) {
				String message = "The value for User contains invalid characters.";
				throw new InvalidArgumentException("Invalid input data. Validation failed for User. " + message,
						"INVALID_DATA", "User", message);
			}
		}
	}

	/**
	 * Set the value of the SMTP configuration data transfer object.
	 * @param smtpConfigDTO The new value of the SMTPConfiguration object.
	 */
	public void setSmtpConfigDTO(SMTPConfigurationDTO smtpConfigDTO) {
		// Validation is deferred to execution, so any object, even one with bad fields, is
		// accepted here.
		this.smtpConfigDTO = smtpConfigDTO;
	}

	/**
	 * Returns the SMTPConfigurationDTO associated with this command.
	 * @return the SMTPConfigurationDTO instance associated with this command.
	 */
	@CompositeValidator(excludeFields = "")
	public SMTPConfigurationDTO getSmtpConfigDTO() {
		return this.smtpConfigDTO;
	}
}
