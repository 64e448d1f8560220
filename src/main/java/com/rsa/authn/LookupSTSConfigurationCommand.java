/*
 * Looks up the STS configuration through the STSConfigurationAdministration bean and keeps it in
 * the command as an STSConfigurationDTO. performExecute fills the DTO field, copyResult takes it
 * over from another instance, and getSTSConfiguration reads it, while reset and the setter
 * overwrite it directly.
 */
package com.rsa.authn;

import com.rsa.authn.data.STSConfigurationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.STSConfigurationAdministration;
import com.rsa.riat.authn.STSConfigurationConverter;

public final class LookupSTSConfigurationCommand extends TargetableCommand {
	private static final long serialVersionUID = -6056317335909787066L;
	/**
	 * Result of the lookup; null until performExecute succeeds or a result is copied in, and null
	 * again after reset.
	 */
	private STSConfigurationDTO stsConfigurationDTO;

	@Override
	protected void copyResult(TargetableCommand tc) {
		// The cast assumes tc is this same command type; any other TargetableCommand raises
		// ClassCastException.
		LookupSTSConfigurationCommand result = (LookupSTSConfigurationCommand) tc;
		this.stsConfigurationDTO = result.stsConfigurationDTO;
	}

	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(final CommandTarget cmdTarget)
			throws CommandException, SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	public STSConfigurationDTO getSTSConfiguration() {
		return stsConfigurationDTO;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		// Both collaborators are fetched by bean name on every run, so these names must match
		// registered beans.
		STSConfigurationAdministration stsAdministration = (STSConfigurationAdministration) ComponentUtils
				.getBean("STSConfigurationAdministration");
		STSConfigurationConverter stsConfigurationConverter =  (STSConfigurationConverter) ComponentUtils
				.getBean("STSConfigurationConverter");
		STSConfiguration stsConfiguration = null;
		// Each checked exception from the common package is rewrapped as its command-layer
		// namesake; on failure the DTO field keeps its previous value.
		try {
			stsConfiguration = stsAdministration.lookup();
		} catch (InsufficientPrivilegeException exc) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(exc);
		} catch (DataNotFoundException e) {
			throw new com.rsa.command.exception.DataNotFoundException(e);
		}
		stsConfigurationDTO = stsConfigurationConverter.toConfigurationDTO(stsConfiguration);
	}

	/**
	 * Clears only the result, since this command carries no input.
	 */
	public void reset() {
		stsConfigurationDTO = null;
	}

	public void setSTSConfiguration(STSConfigurationDTO dto) {
		stsConfigurationDTO = dto;
	}

}
