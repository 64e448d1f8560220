/*
 * Registers a batch of identity-source groups in a security domain and returns the scoped group
 * GUIDs. Callers set the security domain GUID, the identity source GUID and the group GUID array,
 * and isReadyToCallExecute requires all three. performExecute fetches the GroupAdministration
 * bean, parses each GUID and registers the groups one at a time. Results land in
 * registeredGroupGuids in input order, and copyResult takes that array from another instance of
 * this command.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

public class RegisterGroupsCommand extends TargetableCommand {

	static final long serialVersionUID = 0L;

	private String securityDomainGuid = null;
	private String identitySourceGuid = null;
	private String[] groupGuids = null;

	/**
	 * Output array, aligned by index with groupGuids and filled by performExecute rather than by
	 * callers.
	 */
	private String[] registeredGroupGuids = null;

	@GUIDValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(String identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}

	@GUIDValidator
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	@GUIDValidator
	public String[] getGroupGuids() {
		return groupGuids;
	}

	public void setGroupGuids(String[] groupGuids) {
		this.groupGuids = groupGuids;
	}

	@Override
	public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
			ConcurrentUpdateException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget target) throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException, ConcurrentUpdateException, CommandException, SystemException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
			ConcurrentUpdateException {

		GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");

		try {
			GUID securityDomain = GUID.parse(securityDomainGuid);
			GUID identitySource = GUID.parse(identitySourceGuid);
			// Allocated before the loop, so a failure part way leaves only the earlier slots
			// filled. For example, with three inputs and the second failing, only slot 0 holds a
			// GUID when the exception propagates.
			registeredGroupGuids = new String[groupGuids.length];

			for (int i = 0; i < groupGuids.length; i++) {
				GUID scopedGroup = null;
				GUID group = GUID.parse(groupGuids[i]);

				// An input that parses to null is rejected for the whole batch instead of being
				// skipped.
				if (null == group) {
					throw new InvalidArgumentException("Invalid group guid.", "INVALID_GUID");
				}

				// First looks the group up in the identity source and registers the GUID the
				// lookup returns. If the lookup or that registration throws DataNotFoundException,
				// it registers the supplied GUID directly. A second DataNotFoundException from
				// that fallback goes to the outer handler.
				try {
					scopedGroup = groupAdmin.register(securityDomain, identitySource,
							groupAdmin.lookup(identitySource, group).getGuid());
				} catch (com.rsa.common.DataNotFoundException e) {
					scopedGroup = groupAdmin.register(securityDomain, identitySource, group);
				}

				// Callers receive the typed form of the resulting GUID, not the raw input string.
				registeredGroupGuids[i] = scopedGroup.getTypedGuid();
			}
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		}
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Any null input makes the command not ready, and so does an empty group array.
		return ((null != securityDomainGuid) && (null != identitySourceGuid) && (null != groupGuids && 0 < groupGuids.length));
	}

	/**
	 * Clears only the inputs, so the previous registeredGroupGuids stays until it is overwritten.
	 */
	public void reset() {
		groupGuids = null;
		securityDomainGuid = null;
		identitySourceGuid = null;
	}

	@Override
	protected void copyResult(TargetableCommand obj) {
		registeredGroupGuids = ((RegisterGroupsCommand) obj).getRegisteredGroupGuids();
	}

	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	public String[] getRegisteredGroupGuids() {
		return registeredGroupGuids;
	}

	public void setRegisteredGroupGuids(String[] registeredGroupGuids) {
		this.registeredGroupGuids = registeredGroupGuids;
	}

}
