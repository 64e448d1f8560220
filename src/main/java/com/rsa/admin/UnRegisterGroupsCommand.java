/*
 * Unregisters every group listed in guids, in array order. For each entry, performExecute parses
 * the GUID, rejects a null parse result, looks the group up and then unregisters it. Unlike the
 * external principals command, it checks neither a registration flag nor the identity source. The
 * first exception ends the loop, and common-layer exceptions, including ObjectInUseException, are
 * rethrown as command-layer types. isReadyToCallExecute checks only for null, so an empty array
 * runs with no effect.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * UnRegisterGroupsCommand can be used by the Identity Management Administration user, the command
 * is for Group un-registration.
 *
 */
public class UnRegisterGroupsCommand extends TargetableCommand {

	private static final long serialVersionUID = 6310940420977950485L;
	private String[] guids = null;

	/**
	 * @return the guids
	 */
	@GUIDValidator
	public String[] getGuids() {
		return guids;
	}

	/**
	 * @param argGroupGuids the guids to set
	 */
	public void setGuids(String[] argGroupGuids) {
		this.guids = argGroupGuids;
	}

	public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, CommandException, SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, ObjectInUseException {
		final GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");

		try {
			for(int i=0; i < this.guids.length; i++)
			{					
				GUID groupKey = GUID.parse(this.guids[i]);
				if (groupKey == null) {
					// A null parse result uses the same INVALID_GUID code as a parse failure, so
					// the caller cannot tell the two cases apart.
					throw new InvalidArgumentException("Invalid group guid.", "INVALID_GUID");											
				}
				// check existence.
				groupAdmin.lookup(groupKey);

				// Reached only when lookup returned without throwing; a common
				// DataNotFoundException from either call is rethrown below.
				groupAdmin.unregister(groupKey);
			}

		} catch (com.rsa.common.InsufficientPrivilegeException exc) {
			throw new InsufficientPrivilegeException(exc);
		} catch (GUID.UnknownGUIDTypeException exc) {
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		} 
		catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
		catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		}
		catch (com.rsa.common.ObjectInUseException iex) {
			// An in-use failure from the admin layer is rethrown as the command-layer
			// ObjectInUseException.
			throw new ObjectInUseException(iex);
		}
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Only null blocks execution; an empty array is accepted.
		if (this.guids == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void reset() {
		this.guids = null;
	}

	@Override
	protected boolean hasReturnResult() {
		return false;
	}

}
