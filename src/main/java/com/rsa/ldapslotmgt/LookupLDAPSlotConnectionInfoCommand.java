/*
 * Reads the connection infos stored in a named slot and keeps them on the command as DTOs. The
 * caller sets slotName, executes, then reads getConnectionInfos. Results pass through Converter,
 * so no DTO returned here carries a password.
 */
package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

public class LookupLDAPSlotConnectionInfoCommand extends TargetableCommand {

	private static final long serialVersionUID = 740297934223143026L;

	private ConnectionInfoDTO[] connectionInfos;
	private String slotName;

	/**
	 * Overridden only to declare DataNotFoundException for callers.
	 */
	@Override
	public void execute() throws DataNotFoundException, CommandException,
			SystemException {

		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws DataNotFoundException,
			CommandException, SystemException {

		super.execute(ct);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		SlotAdministration slotAdmin = (SlotAdministration) ComponentUtils
				.getBean("SlotAdministration");

		try {
			// Replaces any earlier result; when an exception is thrown, connectionInfos keeps its
			// previous value.
			connectionInfos = Converter.convert(slotAdmin
					.lookupConnectionInfo(slotName));
		} catch (InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(
					e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		}
	}

	@Override
	public void reset() {
		// Reset leaves slotName as an empty string, not null, and drops any previous result.
		connectionInfos = null;
		slotName = "";
	}

	public ConnectionInfoDTO[] getConnectionInfos() {
		return connectionInfos;
	}

	public void setConnectionInfos(ConnectionInfoDTO[] connectionInfos) {
		this.connectionInfos = connectionInfos;
	}

	@NullValidator
	public String getSlotName() {
		return slotName;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}
}
