/*
 * Deletes the connection info stored under a named slot by calling
 * deleteConnectionInfoAndClearOnHoldSlot on the SlotAdministration bean. The caller sets slotName
 * and executes; no result is returned. Service exceptions are rethrown as their command-layer
 * counterparts, and configuration errors get a generic unexpected-error key.
 */
package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

public class DeleteLDAPSlotConnectionInfoCommand extends TargetableCommand {

	private static final long serialVersionUID = 9038168443629911587L;

	private String slotName;

	/**
	 * Overridden only to declare ObjectInUseException and DataNotFoundException for callers.
	 */
	@Override
	public void execute() throws ObjectInUseException, DataNotFoundException,
			CommandException, SystemException {

		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws ObjectInUseException,
			DataNotFoundException, CommandException, SystemException {

		super.execute(ct);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		SlotAdministration slotAdmin = (SlotAdministration) ComponentUtils
				.getBean("SlotAdministration");

		try {
			slotAdmin.deleteConnectionInfoAndClearOnHoldSlot(slotName);
		} catch (InvalidConfigurationException e) {
			throw new com.rsa.command.exception.InvalidConfigurationException(
					e.getMessage(), "LDAP_SLOT_OPERATION_UNEXPECTED_ERROR");
		} catch (InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(
					e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.ObjectInUseException e) {
			throw new ObjectInUseException(e);
		}
	}

	@Override
	public void reset() {
		slotName = null;
	}

	/**
	 * False because the command only performs the deletion and carries no output field.
	 */
	@Override
	protected boolean hasReturnResult() {
		return false;
	}

	public String getSlotName() {
		return slotName;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}
}
