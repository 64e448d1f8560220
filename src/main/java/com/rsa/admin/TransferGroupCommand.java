/*
 * Moves each group listed in guids into the security domain given by securityDomainGuid by
 * replacing the group's OWNER_ID attribute with the domain GUID's id. isReadyToCallExecute
 * requires a destination and at least one group GUID. performExecute parses the destination once,
 * then for each group in array order parses its GUID, looks the group up and updates it with the
 * group's identity source GUID and row version. Any exception ends the loop, so later groups are
 * not attempted. Common-layer exceptions are rethrown as command-layer ones, and the command
 * returns no result.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

public class TransferGroupCommand extends TargetableCommand {
	
	private static final long serialVersionUID = -6114974397377811276L;
	private String securityDomainGuid = null;
	/**
	 * Group GUID strings processed in array order; a duplicate entry is looked up again and
	 * updated a second time with the same value.
	 */
	private String[] guids = null;

	public void execute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget) throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, CommandException, SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException {
		final GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");

		try {
			GUID targetKey = GUID.parse(this.securityDomainGuid);
			// Guards a null result from GUID.parse, reported with code
			// GROUP_TRANSFER_REQ_DOMAIN_GUID instead of INVALID_GUID.
			if (targetKey == null) {
				throw new InvalidArgumentException("Null or empty destination domain guid value.", "GROUP_TRANSFER_REQ_DOMAIN_GUID");			
			}
			// One single-element array is reused for every group; its slot is refilled before each
			// update.
			Modification[] modBiz = new Modification[1];
			for(int i=0; i < this.guids.length; i++)
			{					
				GUID groupKey = GUID.parse(this.guids[i]);
				if (groupKey == null) {
					throw new InvalidArgumentException("Null or empty group guid value.", "GROUP_TRANSFER_REQ_GROUP_GUID");											
				}
				// Looked up on every pass to get the group's current identity source GUID and row
				// version; a ConcurrentUpdateException raised by update is rethrown below as the
				// command-layer type.
				Group group = groupAdmin.lookup(groupKey);
				// The stored value is targetKey.getId(), not the GUID object or its string form.
				modBiz[0] = Modification.replace("OWNER_ID", new Object[]{targetKey.getId()});
				groupAdmin.update(group.getIdentitySourceGuid(), group.getRowVersion(), groupKey, modBiz);
				// Slot cleared after each update; the next pass sets it again before use.
				modBiz[0] = null;
			}

			return;
		} catch (com.rsa.common.InsufficientPrivilegeException exc) {
			throw new InsufficientPrivilegeException(exc);
		} catch (GUID.UnknownGUIDTypeException exc) {
			// The parser's message is kept, with code INVALID_GUID.
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}	
		catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		}
		catch (com.rsa.common.DuplicateDataException dex) {
			throw new DuplicateDataException(dex);
		}
	}

	@Override
	protected boolean hasReturnResult() {
		return false;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// An empty array counts as not ready here, whereas the unregister commands check only for
		// null.
		if (this.securityDomainGuid == null || this.guids == null||this.guids.length == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void reset() {
		this.securityDomainGuid = null;
		this.guids = null;
	}

	/**
	 * @return the guids
	 */
	@GUIDValidator
	public String[] getGuids() {
		return guids;
	}

	/**
	 * @param aGroups the Group GUIDs to set
	 */
	public void setGuids(String[] aGroups) {
		this.guids = aGroups;
	}

	/**
	 * @return the destination security domain guid
	 */
	@GUIDValidator
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	/**
	 * @param aTypeGuid the destination security domain guid to set
	 */
	public void setSecurityDomainGuid( String aTypeGuid ) {
		this.securityDomainGuid = aTypeGuid;
	}
}
