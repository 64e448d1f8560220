/*
 * A command that, when executed, fetches the SMTPService bean and records in a fresh DTO whether
 * SMTP is configured for the home instance, along with that instance's typed GUID. Callers read
 * the result through the getter; copyResult takes the DTO over from another instance of this
 * command, and reset clears it.
 */
package com.rsa.ims.smtp;

import com.rsa.command.TargetableCommand;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.ComponentUtils;

public class LookupSMTPServiceCommand extends TargetableCommand {

	private static final long serialVersionUID = 2500525961958828514L;
	private SMTPServiceConfigurationDTO smtpServiceDTO = null;

	public LookupSMTPServiceCommand() {
	}

	@Override
	protected void copyResult(TargetableCommand cmd) {
		// The argument must be a LookupSMTPServiceCommand, or the cast throws ClassCastException.
		LookupSMTPServiceCommand cm = (LookupSMTPServiceCommand) cmd;
		this.smtpServiceDTO = cm.smtpServiceDTO;
	}

	@Override
	public void reset() {
		this.smtpServiceDTO = null;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	public SMTPServiceConfigurationDTO getSMTPServiceConfigurationDTO() {
		return smtpServiceDTO;
	}

	public void setSMTPServiceConfigurationDTO(
			SMTPServiceConfigurationDTO smtpServiceConfigurationDTO) {
		this.smtpServiceDTO = smtpServiceConfigurationDTO;
	}

	@Override
	protected void performExecute() {
		SMTPService smtpService = (SMTPService) ComponentUtils
				.getBean("SMTPService");
		// A new DTO on each run, so values from an earlier run are replaced.
		this.smtpServiceDTO = new SMTPServiceConfigurationDTO();
		this.smtpServiceDTO.setConfigured(smtpService
				.isConfigured(HomeInstanceID.get().getId()));
		this.smtpServiceDTO.sethostNameGuid(HomeInstanceID.get().getTypedGuid());
	}
}
