package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Get the group by giving admin provided group guid.
 */
public final class LookupGroupCommand extends TargetableCommand {
	/**
	 * Class version.
	 */
	private static final long serialVersionUID = 3394071383059694539L;

	// Input Parameters
	private String guid = null;

	/**
	 * Required together with guid because a group is looked up within an identity source.
	 */
	private String identitySourceGuid = null;

	// Output Parameters
	private GroupDTO group = null;

	/** Used internally only */
	@Override
	protected byte getTxOption() {
		return 0;
	}

	/** Used internally only */
	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws CommandException
	 * @throws SystemException
	 */
	@Override
	public void execute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException {
		super.execute();
	}

	/**
	 * Lookup a Group from the specified command target
	 * 
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws CommandException
	 * @throws SystemException
	 */
	@Override
	public void execute(final CommandTarget ct) throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException {
		super.execute(ct);
	}

	@Override
	protected void performExecute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException {
		// The bean lookup is outside the try, so its failures are not mapped to the command
		// exceptions below.
		final GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils
				.getBean("GroupAdministration");
		try {
			// GUID.parse throws UnknownGUIDTypeException for a value it cannot parse, reported
			// below as INVALID_GUID. It may also return null, which the next check rejects.
			final GUID key = GUID.parse(guid);
			final GUID identKey = GUID.parse(identitySourceGuid);
			// Both keys must be present; a null from parse is rejected as INSUFFICIENT_DATA before
			// the lookup runs.
			if (key == null || identKey == null) {
				// The same error key is used whichever of the two keys is missing.
				throw new InvalidArgumentException(
						"Identity Source and Group Guid Required",
						"INSUFFICIENT_DATA");
			}

			// The identity source key comes first and the group key second.
			final Group bizDTO = groupAdmin.lookup(identKey, key);
			// group is assigned only after a successful lookup, so on any exception it keeps its
			// previous value.
			this.group = Converter.convert(bizDTO);
			// The DTO is given the identity source guid string as the caller passed it.
			this.group.setIdentitySourceGuid(identitySourceGuid);

		} catch (final com.rsa.common.InsufficientPrivilegeException exc) {
			throw new InsufficientPrivilegeException(exc);
		} catch (final com.rsa.common.DataNotFoundException exc) {
			throw new DataNotFoundException(exc);
		} catch (final com.rsa.common.GUID.UnknownGUIDTypeException exc) {
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		}
	}

	/**
	 * Copy the result to the client side.
	 */
	@Override
	protected void copyResult(final TargetableCommand tc) {
		// need super-type so force type here...
		final LookupGroupCommand result = (LookupGroupCommand) tc;
		// tc must be a LookupGroupCommand; any other type throws ClassCastException here.
		setGroup(result.getGroup());
	}

	/** Used internally only */
	@Override
	protected boolean hasReturnResult() {
		// Returns true because this command has an output, the group, which copyResult copies from
		// the executed command.
		return true;
	}

	/**
	 * Verify that all input parameters has been specified.
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Execution needs both the group guid and the identity source guid.
		if (guid != null && identitySourceGuid != null) {
			return true;
		}

		return false;
	}

	/** Used internally only */
	@Override
	public void reset() {
		// identitySourceGuid is not cleared here, so a reused command keeps its previous identity
		// source.
		guid = null;
		group = null;
	}

	public GroupDTO getGroup() {
		return group;
	}

	public void setGroup(final GroupDTO aGroup) {
		group = aGroup;
	}

	@GUIDValidator
	public String getGuid() {
		return guid;
	}

	public void setGuid(final String aGroupGuid) {
		guid = aGroupGuid;
	}

	@GUIDValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(final String aTypeGuid) {
		identitySourceGuid = aTypeGuid;
	}
}
