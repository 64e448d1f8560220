/*
 * Looks up a group by its own GUID within a given identity source through GroupAdministration and
 * returns it as a GroupDTO. Both GUID strings must be set. performExecute parses them and rejects
 * a null parse result, then converts the looked-up core group with Converter. Finally it stamps
 * the DTO with the identity source GUID string that was passed in. copyResult moves the group from
 * another instance of this command.
 */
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
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class looks up a group based on the guid and returns a GroupDTO object.
 * 
 */
public final class LookupGroupCommand extends TargetableCommand
{

	private static final long serialVersionUID = 3394071383059694539L;
	protected byte getTxOption(){
	    return 0;
	}
	
	 protected byte getCmdCategory(){
	        return 66;
	    }
	 
	private String guid = null;
	private String identitySourceGuid = null;
	private GroupDTO group = null;

	/**
	 * {@inheritDoc}
	 */
	public void execute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		super.execute();
	}

	/**
	 * {@inheritDoc}
	 */
	public void execute(CommandTarget CT) throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		super.execute(CT);
	}

	/**
	 * Looks up the group.
	 * 
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	protected void performExecute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException
	{
		// The bean lookup sits outside the try, so anything it throws bypasses the exception
		// translation below.
		GroupAdministration groupAdminService = (GroupAdministration) ComponentUtils
				.getBean("GroupAdministration");
		try
		{

						
			GUID groupGUID = GUID.parse(guid);
			GUID idSrcGUID = GUID.parse(identitySourceGuid);
			
			// A null result for either GUID is reported under the INSUFFICIENT_DATA key, separate
			// from the INVALID_GUID key used when parsing throws.
			if ((null == groupGUID) || (null == idSrcGUID))
			{
				throw new InvalidArgumentException(
						"Identity Source and Group Guid Required",
						"INSUFFICIENT_DATA");
			}

			this.group = Converter.convert(groupAdminService.lookup(idSrcGUID, groupGUID));
			
			// The caller's identity source GUID string is written into the DTO after conversion,
			// so the returned group carries the source it was looked up in.
			this.group.setIdentitySourceGuid(identitySourceGuid);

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
		}
	}

	@Override
	protected void copyResult(TargetableCommand command)
	{
		// Copies through getGroup from the other instance, which must be a LookupGroupCommand or
		// the cast throws ClassCastException.
		this.group = ((LookupGroupCommand) command).getGroup();
	}

	protected boolean hasReturnResult()
	{
		return true;
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		if ((null != guid) && (null != identitySourceGuid))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Resets the <tt>guid</tt> and group to <code>null</code>.
	 */
	public void reset()
	{
		// Clears the group GUID and the looked-up group.
		guid = null;
		group = null;
	}

	/**
	 * Return the group associated.
	 */
	public GroupDTO getGroup()
	{
		return group;
	}

	public void setGroup(GroupDTO group)
	{
		this.group = group;
	}

	/**
	 * Return the group guid
	 */

	@GUIDValidator
	public String getGuid()
	{
		return guid;
	}

	/**
	 * Set the group identifier
	 * 
	 * @param guid
	 */
	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	@GUIDValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(String identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}

}
