/*
 * Unlinks every listed subgroup from every listed parent group within one identity source. The
 * caller sets the parent and subgroup GUID arrays and the identity source GUID, and may change
 * ignoreNotLinked, then runs execute, which forwards to TargetableCommand. isReadyToCallExecute
 * requires all three values to be set and both arrays to be non-empty. performExecute first caps
 * the parent-by-subgroup product at the PrincipalAdministration batch limit, then parses the
 * identity source and all subgroups, and finally calls GroupAdministration.unlinkGroups once per
 * parent with the whole subgroup array. Administration-layer exceptions are rethrown as the
 * matching command exceptions.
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
 * Command to unlink an array of subgroups from an array of aParentGroups
 */
public final class UnlinkGroupGroupsCommand extends TargetableCommand
{
    private static final long serialVersionUID = 7193304005841188341L;

    // properties
    private String parentGroupGuids[] = null;

    private String subGroupGuids[] = null;

    private String identitySourceGuid = null;

    /**
     * Passed unchanged to each unlinkGroups call; it starts as true, and reset sets it back to
     * true.
     */
    private boolean ignoreNotLinked = true;

    /**
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
            throws DataNotFoundException,
                InsufficientPrivilegeException,
                InvalidArgumentException,
                CommandException,
                SystemException
    {
        super.execute();
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
            throws DataNotFoundException,
                InsufficientPrivilegeException,
                InvalidArgumentException,
                CommandException,
                SystemException
    {
        super.execute(cmdTarget);
    }

    protected void performExecute()
            throws DataNotFoundException,
                InsufficientPrivilegeException,
                InvalidArgumentException
    {
        GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils
                .getBean("GroupAdministration");

        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
            .getBean("PrincipalAdministration");
    
        // The limit is read from PrincipalAdministration even though the unlinking itself goes
        // through GroupAdministration.
        int maxBatch = principalAdmin.getMaxBatchSize();    
        // Each parent is paired with every subgroup, so 3 parents and 4 subgroups count as 12;
        // with a limit of 10 this throws before any GUID is parsed.
        if( parentGroupGuids.length * subGroupGuids.length > maxBatch)
        {
            throw new InvalidArgumentException( "Product of parent and subgroups is larger than maximum batch size:" + maxBatch,
                    "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString( maxBatch ));
        }
    
        try
        {
            GUID identitySource = GUID.parse(identitySourceGuid);
            GUID[] groups = new GUID[ subGroupGuids.length ];
            // A null result from parsing the identity source is reported under its own code,
            // GROUP_UNLINK_REQ_IDENTSRC_GUID.
            if( identitySource == null )
            {
                throw new InvalidArgumentException("Null identity src guid value.", 
                        "GROUP_UNLINK_REQ_IDENTSRC_GUID");
            }
            
            // All subgroup GUIDs are parsed and checked before any unlink call, so a bad subgroup
            // entry fails the command before this method changes anything.
            for (int i = 0; i < subGroupGuids.length; i++)
            {
                groups[ i ] = GUID.parse(subGroupGuids[i]);
                if( groups[ i ] == null )
                {
                    throw new InvalidArgumentException("Null subGroup guid value.", 
                            "GROUP_UNLINK_REQ_MEMBER_GUID");
                }
            }
            
            // Parents, unlike subgroups, are parsed inside the loop, so a bad parent at index 2 is
            // found only after the parents at indexes 0 and 1 have already been unlinked.
            for( int j = 0; j < parentGroupGuids.length; j++ )
            {
                GUID srcKey = GUID.parse(parentGroupGuids[ j ]);
                if( srcKey == null )
                {
                    throw new InvalidArgumentException("Null parentGroup guid value.", 
                    "GROUP_UNLINK_REQ_PARENT_GUID");
                }
                // Each call receives the same full subgroup array and the same ignoreNotLinked
                // setting.
                groupAdmin.unlinkGroups( identitySource, srcKey, groups, ignoreNotLinked );
            }            
        }
    
        catch (com.rsa.common.InsufficientPrivilegeException exc) // wrap common execption
        {
            throw new InsufficientPrivilegeException(exc);
        }
        catch (com.rsa.common.DataNotFoundException de)
        {
            throw new DataNotFoundException(de);
        }
    
        catch (GUID.UnknownGUIDTypeException exc)
        {
            // An unparsable GUID from any of the three inputs ends up as INVALID_GUID with the
            // parser's message.
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        }
        catch( com.rsa.common.InvalidArgumentException e )
        {
            throw new InvalidArgumentException( e );
        }        
    }

    protected boolean hasReturnResult()
    {
        return false;
    }

    protected boolean isReadyToCallExecute()
    {
        // Only null and zero length are checked here; the array elements are not inspected, and
        // performExecute checks each parsed value instead.
        if( parentGroupGuids != null &&
            subGroupGuids != null &&
            identitySourceGuid != null &&
            parentGroupGuids.length != 0 &&
            subGroupGuids.length != 0 )
        {
            return true;
        }

        return false;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.rsa.command.SimpleCommand#reset()
     */
    public void reset()
    {
        // identitySourceGuid is cleared here along with the other properties.
        parentGroupGuids = null;
        subGroupGuids = null;
        identitySourceGuid = null;
        ignoreNotLinked = true;
    }

    /*
     * Properties
     */
    @GUIDValidator
    public String[] getSubGroupGuids()
    {
        return subGroupGuids;
    }

    public void setSubGroupGuids(String[] aTypeGuids)
    {
        subGroupGuids = aTypeGuids;
    }

    @GUIDValidator
    public String getIdentitySourceGuid()
    {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid(String newIdentitySourceGuid)
    {
        identitySourceGuid = newIdentitySourceGuid;
    }

    @GUIDValidator
    public String[] getParentGroupGuids()
    {
        return parentGroupGuids;
    }

    public void setParentGroupGuids(String[] aParentGroupTypeGuids)
    {
        parentGroupGuids = aParentGroupTypeGuids;
    }
    
    public boolean isIgnoreNotLinked()
    {
        return ignoreNotLinked;
    }

    public void setIgnoreNotLinked(boolean aIgnoreNotLinked)
    {
        ignoreNotLinked = aIgnoreNotLinked;
    }
}
