/*
 * Creates a group from a GroupDTO and keeps the GUID assigned to it. performExecute converts the
 * DTO with Converter.convert, hands it to the GroupAdministration component and stores the typed
 * GUID of the result. getGuid returns that GUID, and copyResult copies it from another
 * AddGroupCommand. Component exceptions are rewrapped in the com.rsa.command.exception types of
 * the same name, and both execute overloads only call TargetableCommand.
 */
package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;

public final class AddGroupCommand extends TargetableCommand {
	static final long serialVersionUID = -8965292529462966668L;

	private GroupDTO group;
	private String guid = null;

	public AddGroupCommand() {
		super();
	}

	public void execute() throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget target) throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException, CommandException, SystemException {
		super.execute(target);
	}

	protected void performExecute() throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException {
		GroupAdministration admin = (GroupAdministration) ComponentUtils
				.getBean("GroupAdministration");

		try {
			// guid is set only when add returns. After a failure it keeps whatever it held before.
			guid = admin.add(Converter.convert(group)).getTypedGuid();
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			// An unknown GUID type is reported as InvalidArgumentException with the INVALID_GUID
			// key and the original message.
			throw new InvalidArgumentException(e.getMessage(),
				"INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		}
	}

	protected boolean isReadyToCallExecute() {
		// Name, security domain GUID and identity source GUID must all be non-null. An empty name
		// passes this check, because only null is tested.
		if (null != group
				&& null != group.getName()
				&& null != group.getSecurityDomainGuid()
				&& null != group.getIdentitySourceGuid()) {
			return true;
		}
		return false;
	}

	protected void copyResult(TargetableCommand command) {
		// The cast throws ClassCastException if the other command is not an AddGroupCommand.
		guid = ((AddGroupCommand) command).getGuid();
	}

	protected boolean hasReturnResult() {
		return true;
	}

	/**
	 * Clears output and input so the instance can be reused for another group.
	 */
	public void reset() {
		guid = null;
		group = null;
	}

	/**
	 * 
	 * Getter for property group.
	 * 
	 * @return Value of property group.
	 */
	@CompositeValidator(excludeFields = "")
	public GroupDTO getGroup() {
		return group;
	}

	/**
	 * 
	 * Setter for property group.
	 * 
	 * @param group
	 *            New value of property group.
	 */
	public void setGroup(GroupDTO group) {
		this.group = group;
	}

	/**
	 * 
	 * Getter for property guid.
	 * 
	 * @return Value of property guid.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * 
	 * Setter for property guid.
	 * 
	 * @param guid
	 *            New value of property guid.
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}
}
