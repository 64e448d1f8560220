/*
 * Adds a set of LDAP connection infos to the next available slot through the SlotAdministration
 * bean and stores the chosen slot name on the command itself. A caller sets the connection infos
 * and the test flag, executes, then reads getSlotName for the result. The nested Executive class
 * does the work. It converts the DTOs, picks the tested or untested service call, and maps each
 * service exception to its command-layer counterpart with a message key.
 */
package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

public class AddLDAPSlotConnectionInfoCommand extends TargetableCommand {

	private static final long serialVersionUID = -6937744752791722303L;

	private ConnectionInfoDTO[] connectionInfos;
	private String slotName;
	private boolean isConnectionTestRequired;

	/**
	 * Overridden only to declare the slot-specific exceptions, both subclasses of
	 * CommandException, so callers can catch them; the work stays in the superclass.
	 */
	@Override
	public void execute() throws NoAvailableSlotFoundException,
			RequiredConnectionTestFailedException, CommandException,
			SystemException {

		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws NoAvailableSlotFoundException,
			RequiredConnectionTestFailedException, CommandException,
			SystemException {

		super.execute(ct);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.performExecute(this);
	}

	/**
	 * Clears all inputs and the returned slot name so the instance can be reused.
	 */
	@Override
	public void reset() {
		connectionInfos = null;
		slotName = null;
		isConnectionTestRequired = false;
	}

	public String getSlotName() {
		return slotName;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}

	@NullValidator
	public ConnectionInfoDTO[] getConnectionInfos() {
		return connectionInfos;
	}

	public void setConnectionInfos(ConnectionInfoDTO[] connectionInfos) {
		this.connectionInfos = connectionInfos;
	}

	public boolean isConnectionTestRequired() {
		return isConnectionTestRequired;
	}

	public void setConnectionTestRequired(boolean isConnectionTestRequired) {
		this.isConnectionTestRequired = isConnectionTestRequired;
	}

	private static final class Executive {
		public static void performExecute(AddLDAPSlotConnectionInfoCommand cmd)
				throws CommandException, SystemException {

			SlotAdministration slotAdmin = (SlotAdministration) ComponentUtils
					.getBean("SlotAdministration");

			try {
				// Conversion runs before either service call, so an instance GUID that fails to
				// parse aborts with INVALID_GUID before any slot is touched.
				ConnectionInfo[] bizInfos = Converter.convert(cmd
						.getConnectionInfos());

				if (cmd.isConnectionTestRequired()) {
					// The returned slot name overwrites slotName, so after success the getter
					// yields the slot where the infos were stored.
					cmd.setSlotName(slotAdmin
							.addConnectionInfoToNextAvailableSlotTestConnection(bizInfos));
				} else {
					cmd.setSlotName(slotAdmin
							.addConnectionInfoToNextAvailableSlot(bizInfos));
				}
			} catch (InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(
						e);
			} catch (com.rsa.ims.ldapslotmgt.NoAvailableSlotFoundException e) {
				throw new NoAvailableSlotFoundException(
						"No available slots found.",
						"LDAP_SLOT_NONE_AVAILABLE");
			} catch (InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(
						e.getMessage(), "INVALID_GUID");
			} catch (com.rsa.ims.ldapslotmgt.RequiredConnectionTestFailedException e) {
				// The service's test results are converted to DTOs and carried on the command
				// exception, with an empty message and no parameters.
				throw new RequiredConnectionTestFailedException("",
						"LDAP_SLOT_REQUIRED_CONNECTION_TEST_FAILED",
						new Object[] {}, Converter.convert(e.getTestResults()));
			}
		}
	}
}
