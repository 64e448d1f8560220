/*
 * Lists the groups that GroupAdministration.getGroups returns for a group GUID within an identity
 * source, and returns them as GroupDTO values. The caller sets guid and identitySourceGuid, then
 * calls execute. performExecute parses both strings through the two protected process methods,
 * fetches the groups and converts each with Converter. Business-tier privilege, not-found and
 * GUID-parse errors are rewrapped as the command-layer exceptions that execute declares.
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
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

public class GetGroupGroupsCommand extends TargetableCommand
{
	private static final long serialVersionUID = 4340485260626322573L;
	
	private String guid;
	private String identitySourceGuid;
	private GroupDTO [] subGroups;
	
    /**
     * Default constructor.
     */
    public GetGroupGroupsCommand()
    {
        super();
        this.guid = null;
        this.subGroups = null;
        this.identitySourceGuid = null;
    }
    
    protected byte getTxOption()
    {
        return 0;
    }

    protected byte getCmdCategory()
    {
        return 66;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute()
     */
    public void execute() throws DataNotFoundException,
								 InsufficientPrivilegeException,
								 InvalidArgumentException,
								 CommandException, SystemException
    {
        super.execute();
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#execute(CommandTarget)
     */
    public void execute(CommandTarget anCommandTarget) throws DataNotFoundException,
                                                              InsufficientPrivilegeException,
                                                              InvalidArgumentException,
                                                              CommandException, SystemException
    {
        super.execute(anCommandTarget);
    }

    protected void performExecute() throws DataNotFoundException,
										  InsufficientPrivilegeException,
										  InvalidArgumentException
    {
		GroupAdministration groupAdmin = (GroupAdministration)ComponentUtils.getBean("GroupAdministration");
		
		try
		{
			// The identity source is parsed first, so when both GUIDs are bad its error is the one
			// reported; this local GUID shadows the string field of the same name.
			GUID identitySourceGuid = this.processIdentitySourceGuid();

			GUID groupGuid = this.processParentGroupGuid();
				
			Group [] bizDTO = groupAdmin.getGroups(identitySourceGuid, groupGuid);
			// Sized to the business result, so an empty group list gives a zero-length array.
			this.subGroups = new GroupDTO[bizDTO.length];
			for (int i = 0; i < this.subGroups.length; i++)
			{
			    this.subGroups[i] = Converter.convert(bizDTO[i]);
			}
		}
		catch (com.rsa.common.InsufficientPrivilegeException exc)
		{
			throw new InsufficientPrivilegeException(exc);
		}
		catch (com.rsa.common.DataNotFoundException exc)
		{
			throw new DataNotFoundException(exc);
		}
		catch (GUID.UnknownGUIDTypeException exc)
		{
			// A parse failure on either GUID is reported under the INVALID_GUID code.
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		}

    }

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(TargetableCommand)
	 */
	protected void copyResult(TargetableCommand cmd)
	{
		GetGroupGroupsCommand result = (GetGroupGroupsCommand)cmd;
		// Takes the other instance's array reference; the input GUIDs are not copied back.
		this.subGroups = result.getSubGroups();
	}

    @GUIDValidator
    public String getGuid()
    {
        return this.guid;
    }


    public void setGuid(String aParentGroupGuid)
    {
        this.guid = aParentGroupGuid;
    }

	/**
	 * @return Returns the groups.
	 */
	public GroupDTO[] getSubGroups()
	{
		return this.subGroups;
	}

	/**
	 * @param aGroups The groups to set.
	 */
	public void setSubGroups(GroupDTO[] aGroups)
	{
		this.subGroups = aGroups;
	}
	
	protected boolean hasReturnResult()
	{
		return true;
	}
	
    protected boolean isReadyToCallExecute()
    {
		// Only null is checked here; the null checks after parsing in the process methods supply
		// the specific error codes.
		if(this.guid != null && this.identitySourceGuid != null)
		{
			return true;
		}
		else
		{
			return false;
		}
    }

	/**
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset()
	{
		this.guid = null;
		this.subGroups = null;
		this.identitySourceGuid = null;
	}

    @GUIDValidator
    public String getIdentitySourceGuid()
    {
        return this.identitySourceGuid;
    }

    public void setIdentitySourceGuid(String pIdentitySourceGuid)
    {
        this.identitySourceGuid = pIdentitySourceGuid;
    }

	/**
	 * Protected, so a subclass can override it; a parse result of null becomes
	 * InvalidArgumentException with code GROUP_GET_REQ_IDENTSRC_GUID.
	 */
	protected GUID processIdentitySourceGuid() throws GUID.UnknownGUIDTypeException, InvalidArgumentException
	{
		GUID identitySource = GUID.parse(this.getIdentitySourceGuid());
		
		if(identitySource == null)
		{
			throw new InvalidArgumentException("null or empty identitysource guid value.", 
					"GROUP_GET_REQ_IDENTSRC_GUID");
		}
	
		return identitySource;
	}

	/**
	 * Same pattern for the GUID held in guid, with code GROUP_GET_REQ_PARENT_GROUP_GUID.
	 */
	protected GUID processParentGroupGuid() throws GUID.UnknownGUIDTypeException, InvalidArgumentException
	{
		GUID key = GUID.parse(this.getGuid());
		
		if(key == null)
		{
			throw new InvalidArgumentException("null or empty parent group guid value.", 
											   "GROUP_GET_REQ_PARENT_GROUP_GUID");
		}
	
		return key;
	}
}
