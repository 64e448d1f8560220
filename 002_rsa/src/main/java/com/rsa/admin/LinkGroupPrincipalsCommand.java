/*
 * Links every listed principal to every listed group within one identity source, using the
 * GroupAdministration bean. performExecute first checks the groups-times-principals count against
 * the principal batch limit. It then parses the identity source GUID and all principal GUIDs, and
 * makes one linkPrincipals call per group, parsing each group GUID just before its call.
 * Core-layer exceptions are rethrown as the matching command exceptions, and malformed GUID
 * strings become InvalidArgumentException keyed INVALID_GUID.
 */
package com.rsa.admin;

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
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class links multiple principals to multiple groups.
 * 
 */
public final class LinkGroupPrincipalsCommand extends TargetableCommand
{

	private static final long serialVersionUID = -3841254359633071059L;

	private String[] groupGuids = null;
	private String[] principalGuids = null;
	private String identitySourceGuid = null;
	/**
	 * Passed unchanged to every linkPrincipals call; it defaults to true, and reset restores that
	 * default.
	 */
	private boolean ignoreDuplicateLink = true; 

	/**
	 * {@inheritDoc}
	 */
	public void execute() throws DuplicateDataException,
			DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException, CommandException, SystemException
	{
		super.execute();

	}

	/**
	 * {@inheritDoc}
	 */
	public void execute(CommandTarget CT) throws DuplicateDataException,
			DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException, CommandException, SystemException
	{
		super.execute(CT);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void performExecute() throws DuplicateDataException,
			DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException
	{

		GroupAdministration groupAdministration = (GroupAdministration) ComponentUtils
				.getBean("GroupAdministration");
		PrincipalAdministration principalAdministration = (PrincipalAdministration) ComponentUtils
				.getBean("PrincipalAdministration");

		//validate the batch size.
		int maxBatchSize = principalAdministration.getMaxBatchSize();
		// The product of principals and groups is compared with the batch limit, as the
		// message states.
		if ((long) groupGuids.length * principalGuids.length > maxBatchSize)
		{
			throw new InvalidArgumentException("Product of principals and groups is larger than maximum batch size:"+maxBatchSize,
					"COREMGT_MAX_BATCH_SIZE_EXCEEDED",Integer.toString(maxBatchSize));
		}
		try
		{
			GUID idSrcGuid = GUID.parse(identitySourceGuid);
			// All principal GUIDs are parsed before any link is made, so a bad principal entry
			// stops the command before any group is touched.
			GUID[] principalGuid = new GUID[principalGuids.length];
			
			if (null == idSrcGuid)
			{
				throw new InvalidArgumentException(
						"Null identity src guid value.",
						"GROUP_LINK_REQ_IDENTSRC_GUID");
			}
			
			for(int i=0;i<principalGuid.length;i++)
			{				
				principalGuid[i] = GUID.parse(principalGuids[i]);
				if (null == principalGuid[i])
				{
					throw new InvalidArgumentException(
						"Null principal guid value.",
						"GROUP_LINK_REQ_MEMBER_GUID");
				}
			}
						
			// Group GUIDs are parsed one at a time inside this loop. A null result for the group
			// at index 2 is therefore reported only after groups 0 and 1 have already been passed
			// to linkPrincipals.
			for(int i=0;i<groupGuids.length;i++)
			{
				GUID groupGuid =GUID.parse(groupGuids[i]);
				if (null == groupGuid)
				{
					throw new InvalidArgumentException(
						"Null parentGroup guid value.",
						"GROUP_LINK_REQ_PARENT_GUID");
				}
				// Each group receives the same principal array, giving groups times principals
				// links in all, the count bounded by the batch check above.
				groupAdministration.linkPrincipals(idSrcGuid, groupGuid, principalGuid, ignoreDuplicateLink);
			}
			
			
		} catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DataNotFoundException e)
		{
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e)
		{
			throw new InvalidArgumentException(e.getMessage(),
					"INVALID_GUID");
		} catch (com.rsa.common.DuplicateDataException e)
		{
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new InvalidArgumentException(e);
		}
	}

	/**
	 * This command returns no result, unlike the lookup commands here, which return true.
	 */
	protected boolean hasReturnResult()
	{
		return false;
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		// Both arrays must be non-null and non-empty, and the identity source GUID non-null.
		// Individual elements are checked only later, when performExecute parses them.
		if ((null != groupGuids) && (null != principalGuids) && (null != identitySourceGuid )
		        && (0 != groupGuids.length) && (0 != principalGuids.length))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Clears both GUID arrays and restores ignoreDuplicateLink to true so the instance can be
	 * filled in again.
	 */
	public void reset()
	{
		this.groupGuids = null;
		this.principalGuids = null;
		this.ignoreDuplicateLink = true;
	}
		
	@NullValidator
	public String[] getPrincipalGuids() {
		return principalGuids;
	}

	public void setPrincipalGuids(String[] principalGuids) {
		this.principalGuids = principalGuids;
	}
	
	@NullValidator
	public String[] getGroupGuids() {
		return groupGuids;
	}

	public void setGroupGuids(String[] groupGuids) {
		this.groupGuids = groupGuids;
	}


	@NullValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(String identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}

	public boolean isIgnoreDuplicateLink() {
		return ignoreDuplicateLink;
	}

	public void setIgnoreDuplicateLink(boolean ignoreDuplicateLink) {
		this.ignoreDuplicateLink = ignoreDuplicateLink;
	}

}
