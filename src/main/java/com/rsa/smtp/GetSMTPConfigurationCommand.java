package com.rsa.smtp;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.smtp.SMTPConfigConverter;
import com.rsa.smtp.data.SMTPConfigurationDTO;

import java.util.Map;

/**
 * Reads the SMTP settings of the home instance into a DTO. It takes no input, so nothing has to be
 * set before it is executed.
 */
public class GetSMTPConfigurationCommand extends TargetableCommand {

	/**
	 * Serial version id of this class.
	 */
	private static final long serialVersionUID = 1518354146138843243L;
	
	/**
	 * Container for SMTPConfiguration data.
	 */
	private SMTPConfigurationDTO smtpConfigDTO;

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	@Override
	protected byte getTxOption() {
		// This command returns 0 here, while the session commands in this package family return 1.
		return 0;
	}

	/**
	 * Convenience method, remotely calls the execute method of this command.
	 * @throws DataNotFoundException
	 * 			   If the component cannot be found.
	 * @throws InsufficientPrivilegeException
	 * 			   If the user does not have the right to access the setting.
	 * @throws UnexpectedDataStoreException
	 *             If we cannot retrieve the required objects.
	 * @throws CommandException
	 *             If there is some problem with the command itself.
	 * @throws SystemException
	 *             If the processing of the command ran into some error.
	 * @see {@link TargetableCommand#execute()}
	 */
	@Override
	public void execute() throws DataNotFoundException, 
		InsufficientPrivilegeException, UnexpectedDataStoreException, 
		CommandException, SystemException {
		super.execute();
	}

	/**
	 * Convenience method, locally calls the execute method of this command.
	 * @throws DataNotFoundException
	 * 			   If the component cannot be found.
	 * @throws InsufficientPrivilegeException
	 * 			   If the user does not have the right to access the setting.
	 * @throws UnexpectedDataStoreException
	 *             If we cannot retrieve the required objects.
	 * @throws CommandException
	 *             If there is some problem with the command itself.
	 * @throws SystemException
	 *             If the processing of the command ran into some error.
	 * @see {@link TargetableCommand#execute(CommandTarget)}
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws DataNotFoundException, 
		InsufficientPrivilegeException, UnexpectedDataStoreException, 
		CommandException, SystemException {
		super.execute(cmdTarget);
	}

	/**
	 * Retrieves the SMTP configuration from the configuration settings
	 * and converts it into an instance of {@link SMTPConfigurationDTO} which
	 * is set into this command.
	 * <p/>
	 * <b>Framework use only!</b>
	 * 
	 * @throws DataNotFoundException
	 * 			   If the component cannot be found.
	 * @throws InsufficientPrivilegeException
	 * 			   If the user does not have the right to access the setting.
	 * @throws UnexpectedDataStoreException
	 *             If we cannot retrieve the required objects.
	 * @throws SystemException
	 *             If the processing of the command ran into some error.
	 * @see {@link TargetableCommand#performExecute()}
	 */
	@Override
	protected void performExecute() throws DataNotFoundException, 
		InsufficientPrivilegeException, UnexpectedDataStoreException {
		
		// The settings are always read for the home instance. A caller cannot choose the instance.
		GUID instanceId = HomeInstanceID.get();
		ConfigurationService config = (ConfigurationService)ComponentUtils.
    		getBean("ConfigurationService");
		
		try {
			// Only the keys under the "ims.mail." prefix are fetched. The converter builds the DTO
			// from that map alone.
			Map<String, Object> configValues = config.getConfiguration(
					instanceId.getId(), "ims.mail.");
			
			smtpConfigDTO = SMTPConfigConverter.convertToDTO(configValues);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (InvalidArgumentException invalidArgEx) {
			// The arguments passed to the configuration service are built here, not supplied by
			// the caller. An invalid-argument failure is therefore reported as a system error, not
			// as bad input.
			throw new SystemException(invalidArgEx);
		}
	}

	/**
	 * @see {@link TargetableCommand#hasReturnResult()}
	 */
	@Override
	protected boolean hasReturnResult() {
		// Returning true makes the framework copy the DTO back through copyResult after a remote
		// execution.
		return true;
	}

	public void reset() {
		// Clears the fetched result so the command object can be reused.
		smtpConfigDTO = null;
	}

	/**
	 * @see {@link TargetableCommand#copyResult(TargetableCommand)}
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {

		GetSMTPConfigurationCommand result = (GetSMTPConfigurationCommand) tc;
		// Only the DTO is carried over, because the command has no input fields.
		smtpConfigDTO = result.getSmtpConfigDTO();
	}

	/**
	 * Set the value of the SMTP configuration data transfer object.
	 * @param smtpConfigDTO The new value of the SMTPConfiguration object.
	 */
	public void setSmtpConfigDTO(SMTPConfigurationDTO smtpConfigDTO) {
		this.smtpConfigDTO = smtpConfigDTO;
	}

	/**
	 * Returns the SMTPConfigurationDTO associated with this command.
	 * @return the SMTPConfigurationDTO instance set in this command.
	 */
	public SMTPConfigurationDTO getSmtpConfigDTO() {
		return smtpConfigDTO;
	}

}
