/*
 * Unlinks one or more sub-groups from one or more parent groups within one identity source, using
 * the GroupAdministration component. Callers fill the command through its setters. performExecute
 * then checks a batch limit on the parent-times-sub-group product, parses every GUID, and calls
 * unlinkGroups once per parent with the whole sub-group array. isReadyToCallExecute needs both
 * arrays non-empty and an identity source set. reset clears the arrays and restores
 * ignoreNotLinked, but does not clear identitySourceGuid.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * An <code>UnlinkGroupGroupsCommand</code> object is used to <code>unlink</code> 
 * sub-groups from groups.  
 * 
 */
public final class UnlinkGroupGroupsCommand extends TargetableCommand {

	private static final long serialVersionUID = 7193304005841188341L;
	private String[] parentGroupGuids = null;
	private String[] subGroupGuids = null;
	private String identitySourceGuid = null;
	/**
	 * Defaults to true and is passed unchanged to every unlinkGroups call; reset puts this default
	 * back.
	 */
	private boolean ignoreNotLinked = true;

	
	public UnlinkGroupGroupsCommand() {
	}
	
	@Override
	public void execute() throws DataNotFoundException,	InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		// Only delegates to the inherited execute, redeclaring the checked exceptions callers must
		// handle; the one-argument variant below does the same with a target.
		super.execute();
	}
	
	@Override
	public void execute(CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}
	
	@Override
	protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {

		final GroupAdministration bean = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
		
		// check to make sure number of sub-groups and number of affected groups does not exceed batch size limits
		PrincipalAdministration paBean = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
		int maxBatchSize = paBean.getMaxBatchSize();
		
		// The limit is on the product, not on either count. For example, 3 parents and 4
		// sub-groups make 12 links, so a maxBatchSize of 10 rejects the request before any GUID is
		// parsed or any link removed. Both arrays are dereferenced here without a null check.
		if ((parentGroupGuids.length * subGroupGuids.length) > maxBatchSize)
		{
			throw new InvalidArgumentException("Product of parent and subgroups is larger than maximum batch size:" + maxBatchSize, "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString(maxBatchSize));
		}

		try {
			final GUID guid = GUID.parse(identitySourceGuid);
			// Sized to the sub-group count so the one parsed array can be handed to unlinkGroups
			// for every parent.
			final GUID[] guids = new GUID[subGroupGuids.length];
			// Now actually perform the command
			if (null == guid) {
				throw new InvalidArgumentException("Null identity src guid value.",
						"GROUP_UNLINK_REQ_IDENTSRC_GUID");
			}
			// Every sub-group GUID is parsed and checked before the first unlink, so a bad
			// sub-group entry aborts with nothing changed.
			for (int i = 0; i < subGroupGuids.length; i++) {
			    guids[i] = GUID.parse(subGroupGuids[i]);
				// Validate returns for null values
				if (null == guids[i]) {
					throw new InvalidArgumentException("Null subGroup guid value.",
							"GROUP_UNLINK_REQ_MEMBER_GUID");
				}
			}
			for (int i=0; i < parentGroupGuids.length; i++)
			{
				// Parents are parsed one at a time inside the unlink loop. A null or malformed
				// parent at index i is therefore reported only after parents 0 to i-1 have already
				// been unlinked.
				final GUID guid1 = GUID.parse(parentGroupGuids[i]);
				if (null == guid1) {
					throw new InvalidArgumentException("Null parentGroup guid value.",
							"GROUP_UNLINK_REQ_PARENT_GUID");
				}
				bean.unlinkGroups(guid, guid1, guids, ignoreNotLinked);
			}
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			// A GUID string of an unrecognised type becomes an InvalidArgumentException with the
			// INVALID_GUID code.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
	}

	protected boolean hasReturnResult() {
		return false;
	}

	protected boolean isReadyToCallExecute() {
		// Null and zero-length arrays both count as not ready. For example,
		// setParentGroupGuids(new String[0]) leaves the command unready even with sub-groups and
		// an identity source set. Single entries are not checked here; performExecute rejects
		// them.
		if (
				(null != parentGroupGuids) 
			&&
				(null != subGroupGuids)
			&&
				(null != identitySourceGuid) 
			&& 
				(0 != parentGroupGuids.length)
			&&
				(0 != subGroupGuids.length)) { 
			return true;
		} else return false;
	}

	public void reset() {
		parentGroupGuids = null;
		subGroupGuids = null;
		ignoreNotLinked = true;
	}

	/**
	 * @return Returns the subGroupGuids.
	 */
	@GUIDValidator
	public String[] getSubGroupGuids() {
		return subGroupGuids;
	}

	/**
	 * @param subGroupGuids The subGroupGuids to set.
	 */
	public void setSubGroupGuids(String[] subGroupGuids) {
		this.subGroupGuids = subGroupGuids;
	}

	/**
	 * @return Returns the identitySourceGuid.
	 */
	@GUIDValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	/**
	 * @param identitySourceGuid The identitySourceGuid to set.
	 */
	public void setIdentitySourceGuid(String identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}

	/**
	 * @return Returns the parentGroupGuids.
	 */
	@GUIDValidator
	public String[] getParentGroupGuids() {
		return parentGroupGuids;
	}

	/**
	 * @param parentGroupGuids The parentGroupGuids to set.
	 */
	public void setParentGroupGuids(String[] parentGroupGuids) {
		this.parentGroupGuids = parentGroupGuids;
	}
	
	/**
	 * Returns ignoreNotLinked setting.
	 * @return ignoreNotLinked
	 */
	public boolean isIgnoreNotLinked() {
		return ignoreNotLinked;
	}

	/**
	 * Sets ignoreNotLinked setting.
	 * @param ignoreNotLinked value to set
	 */
	public void setIgnoreNotLinked(boolean ignoreNotLinked) {
		this.ignoreNotLinked = ignoreNotLinked;
	}
	
	
}
