/*
 * Unlinks one or more principals from one or more groups within one identity source, using
 * GroupAdministration.unlinkPrincipals. The setters fill the fields, and isReadyToCallExecute
 * needs non-empty principal and group arrays plus an identity source. performExecute checks a
 * batch limit on principals times groups, parses all principal GUIDs up front, then parses each
 * group GUID and unlinks the full principal array from it. reset clears both arrays and restores
 * ignoreNotLinked to true, leaving identitySourceGuid as set.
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
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * An <code>UnlinkGroupPrincipalsCommand</code> object is used to <code>unlink</code> 
 * principals from groups.  
 * 
 */
public final class UnlinkGroupPrincipalsCommand extends TargetableCommand
{
	private static final long	serialVersionUID	= 1823208396733747491L;
	private String[]			groupGuids          = null;
	private String[]			principalGuids      = null;
	private String				identitySourceGuid  = null;
	/**
	 * Starts as true, is forwarded to each unlinkPrincipals call as is, and is set back to true by
	 * reset.
	 */
	private boolean             ignoreNotLinked     = true;
	
	
	public UnlinkGroupPrincipalsCommand() {
	}
	
	@Override
	public void execute() throws DataNotFoundException,	InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		// Pure delegation to the inherited execute; the override exists to redeclare the checked
		// exceptions.
		super.execute();
	}
	
	@Override
	public void execute(CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}
	
	@Override
	protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {

		final GroupAdministration bean = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
		
		// check to make sure number of principals and number of affected groups does not exceed batch size limits
		PrincipalAdministration paBean = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
		int maxBatchSize = paBean.getMaxBatchSize();
		
		// The product of the two counts is compared, so 5 principals in 3 groups count as 15
		// memberships. With a maxBatchSize of 10 this throws COREMGT_MAX_BATCH_SIZE_EXCEEDED
		// before anything is parsed or unlinked. The arrays must be non-null at this point.
		if ((principalGuids.length * groupGuids.length) > maxBatchSize)
		{
			throw new InvalidArgumentException("Product of principals and groups is larger than maximum batch size:" + maxBatchSize, "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString(maxBatchSize));
		}

		
		
		try {
			final GUID guid = GUID.parse(identitySourceGuid);
			// Holds the parsed principals; the same array is reused for every group in the loop
			// below.
			final GUID[] guids = new GUID[principalGuids.length];
			// Now actually perform the command
			if (null == guid) {
				throw new InvalidArgumentException("Null identity src guid value.",
						"GROUP_UNLINK_REQ_IDENTSRC_GUID");
			}
			// All principal GUIDs are validated before the first unlink, so one null or malformed
			// principal leaves every group untouched.
			for (int i = 0; i < principalGuids.length; i++) {
			    guids[i] = GUID.parse(principalGuids[i]);
				// Validate returns for null values
				if (null == guids[i]) {
					throw new InvalidArgumentException("Null principal guid value.",
							"GROUP_UNLINK_REQ_MEMBER_GUID");
				}
			}
			for (int i=0; i < groupGuids.length; i++)
			{
				// Group GUIDs are parsed lazily, one per iteration. A failure at group i stops the
				// loop after groups 0 to i-1 were already processed.
				final GUID guid1 = GUID.parse(groupGuids[i]);
				if (null == guid1) {
					throw new InvalidArgumentException("Null parentGroup guid value.",
							"GROUP_UNLINK_REQ_PARENT_GUID");
				}
				bean.unlinkPrincipals(guid, guid1, guids, ignoreNotLinked);
			}
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			// An unknown GUID type in any of the strings is reported as InvalidArgumentException
			// with code INVALID_GUID.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
	}

	protected boolean hasReturnResult() {
		return false;
	}

	protected boolean isReadyToCallExecute() {
		// Ready only when both arrays are non-null and non-empty and identitySourceGuid is
		// non-null. An empty group array, for example, keeps the command unready regardless of the
		// other fields.
		if (
				(null != groupGuids) 
			&&
				(null != principalGuids)
			&&
				(null != identitySourceGuid) 
			&& 
				(0 != groupGuids.length)
			&&
				(0 != principalGuids.length)) { 
			return true;
		} else return false;
	}

	public void reset() {
		groupGuids = null;
		principalGuids = null;
		ignoreNotLinked = true;
	}

	/**
	 * @return Returns the principalGuids.
	 */
	@NullValidator
	public String[] getPrincipalGuids() {
		return principalGuids;
	}

	/**
	 * @param principalGuids The principalGuids to set.
	 */
	public void setPrincipalGuids(String[] principalGuids) {
		this.principalGuids = principalGuids;
	}

	/**
	 * @return Returns the identitySourceGuid.
	 */
	@NullValidator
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
	 * @return Returns the groupGuids.
	 */
	@NullValidator
	public String[] getGroupGuids() {
		return groupGuids;
	}

	/**
	 * @param groupGuids The groupGuids to set.
	 */
	public void setGroupGuids(String[] groupGuids) {
		this.groupGuids = groupGuids;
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
