package com.rsa.authmgr.radius.config.operations;

import com.rsa.authmgr.internal.radius.config.operations.RADIUSConfigAdministration;
import com.rsa.authmgr.radius.config.operations.dto.RADIUSServerValidationResultDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Arrays;

/**
 * 
 * Command class to Validate the specified Primary RADIUS Server Info.
 *
 */
public class ValidatePrimaryRADIUSServerInfoCommand extends
		TargetableCommand {

	private static final long serialVersionUID = 3699309594574788337L;
	/**
	 * Hostname and addresses are both optional. isReadyToCallExecute decides which combination is
	 * refused.
	 */
	private String priRADIUSSrvHostname;
	private String[] ipAddress;
	private RADIUSServerValidationResultDTO validationResult;

	/**
	 * Returns the array itself, so changes made by the caller reach the command.
	 */
	public String[] getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String[] ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * @return the priRADIUSSrvHostname
	 */
	public String getPriRADIUSSrvHostname() {
		return priRADIUSSrvHostname;
	}

	/**
	 * @param priRADIUSSrvHostname
	 *            the priRADIUSSrvHostname to set
	 */
	public void setPriRADIUSSrvHostname(String priRADIUSSrvHostname) {
		this.priRADIUSSrvHostname = priRADIUSSrvHostname;
	}

	/**
	 * @return the validationResult
	 */
	public RADIUSServerValidationResultDTO getValidationResult() {
		return validationResult;
	}

	/**
	 * @param validationResult
	 *            the validationResult to set
	 */
	public void setValidationResult(
			RADIUSServerValidationResultDTO validationResult) {
		this.validationResult = validationResult;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	@Override
	public void execute() throws InvalidConfigurationException,
	CommandException, SystemException {

		super.execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	@Override
	public void execute(CommandTarget ct)
	throws InvalidConfigurationException, CommandException,
	SystemException {
		super.execute(ct);
	}

	@Override
	protected boolean hasReturnResult() {
		// A validation result is produced, so copyResult must carry it back to this instance.
		return true;
	}

	@Override
	protected void performExecute() throws InvalidConfigurationException,
	SystemException {

		Executive.performExecute(this);
	}

	@Override
	protected void copyResult(TargetableCommand tc) {
		// The cast assumes tc is always the same command type that ran; any other type fails here
		// with ClassCastException.
		ValidatePrimaryRADIUSServerInfoCommand result = (ValidatePrimaryRADIUSServerInfoCommand) tc;
		// Only validationResult is copied. This instance keeps its own hostname and addresses.
		this.validationResult = result.getValidationResult();
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Refuses only when the hostname is blank after trimming and the address array is null or
		// empty. A null hostname still counts as ready.
		if (this.priRADIUSSrvHostname != null && this.priRADIUSSrvHostname.trim().length() == 0
				&& (this.ipAddress == null || this.ipAddress.length == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing, so the hostname, addresses and any earlier result stay set between runs.
	 */
	@Override
	public void reset() {
	}

	private static final class Executive {
		static public void performExecute(
				ValidatePrimaryRADIUSServerInfoCommand cmd)
				throws InvalidConfigurationException, SystemException {
			// Looked up on each run, so the serialized command holds no service reference.
			RADIUSConfigAdministration admin = (RADIUSConfigAdministration) ComponentUtils
			.getBean("RADIUSConfigAdministration");

			try {
				// An unset address array is passed as an empty list, as an empty array is.
				cmd.validationResult = admin.validatePrimaryRADIUSServer(cmd.priRADIUSSrvHostname,Arrays.asList(cmd.ipAddress == null ? new String[0] : cmd.ipAddress));
			} catch (com.rsa.common.InvalidConfigurationException invCfgExp) {
				// Rewraps the service-level exception as the command-layer
				// InvalidConfigurationException this method declares. Other exceptions pass
				// through unchanged.
				throw new InvalidConfigurationException(invCfgExp);
			} 
		}
	}
}
