/*
 * Removes every listed principal from every listed group within one identity source. The caller
 * sets the group and principal GUID arrays and the identity source GUID, optionally changes
 * ignoreNotLinked, and runs execute, which forwards to TargetableCommand. isReadyToCallExecute
 * requires all three values to be set and both arrays to be non-empty. performExecute checks the
 * group-by-principal product against the PrincipalAdministration batch limit, parses the identity
 * source and all principal GUIDs up front, and then calls GroupAdministration.unlinkPrincipals
 * once per group with the full principal array. Administration-layer exceptions are rethrown as
 * the matching command exceptions, and unparsable GUIDs as INVALID_GUID.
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
 * Command to unlink an array of principals from an array of groups
 */
public final class UnlinkGroupPrincipalsCommand extends TargetableCommand
{
    private static final long serialVersionUID = 1823208396733747491L;

    // properties
    private String groupGuids[] = null;

    private String principalGuids[] = null;

    private String identitySourceGuid = null;

    /**
     * Forwarded as-is to every unlinkPrincipals call; it starts as true, and reset restores it to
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

    /**
     * @see com.rsa.command.SimpleCommand#performExecute()
     */
    protected void performExecute() throws DataNotFoundException,
        InsufficientPrivilegeException,
        InvalidArgumentException, DuplicateDataException
    {
        GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils
                .getBean("GroupAdministration");
        PrincipalAdministration principalAdmin  = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
               
       int maxBatch = principalAdmin.getMaxBatchSize();    
       // The batch cost counts one link per principal and group pair, so 5 principals in 2 groups
       // count as 10 and pass a limit of 10, while 6 principals in 2 groups count as 12 and fail
       // before any parsing.
       if( principalGuids.length * groupGuids.length > maxBatch)
       {
           throw new InvalidArgumentException( "Product of principals and groups is larger than maximum batch size:" + maxBatch,
                   "COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString( maxBatch ));
       }
        
        try
        {
            GUID identitySource = GUID.parse(identitySourceGuid);
            // Sized to match the principal array, so each parsed GUID sits at the same index as
            // its string.
            GUID[] pGuids = new GUID[ principalGuids.length ];
            if( identitySource == null )
            {
                throw new InvalidArgumentException("Null identity src guid value.",
                "GROUP_UNLINK_REQ_IDENTSRC_GUID");
            }
            
            // Every principal GUID is parsed and null-checked before the first unlink call, so a
            // bad principal entry stops the command before this method changes anything.
            for (int i = 0; i < principalGuids.length; i++)
            {
                pGuids[ i ] = GUID.parse(principalGuids[i]);
                if( pGuids[ i ] == null )
                {
                    throw new InvalidArgumentException("Null principal guid value.", 
                    "GROUP_UNLINK_REQ_MEMBER_GUID");
                }
            }
            
            // Group GUIDs are parsed one at a time inside the loop, so a bad group entry at index
            // j is found only after the groups before it have already been processed.
            for( int j = 0; j < groupGuids.length; j++ )
            {
                GUID srcKey = GUID.parse(groupGuids[ j ]);
                if( srcKey == null )
                {
                    // A null group GUID is reported under the GROUP_UNLINK_REQ_PARENT_GUID code.
                    throw new InvalidArgumentException("Null parentGroup guid value.", 
                    "GROUP_UNLINK_REQ_PARENT_GUID");
                }
                // One call is made per group, and each call receives the same full principal
                // array.
                groupAdmin.unlinkPrincipals( identitySource, srcKey, pGuids, ignoreNotLinked );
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

    /**
     * Array elements are not inspected here; a zero-length array or a missing identity source is
     * enough to return false.
     */
    protected boolean isReadyToCallExecute()
    {
        if( groupGuids != null &&
            principalGuids != null &&
            identitySourceGuid != null &&
            groupGuids.length != 0 &&
            principalGuids.length != 0 )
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
        groupGuids = null;
        principalGuids = null;
        identitySourceGuid = null;
        ignoreNotLinked = true;
    }

    /*
     * Properties
     */
    @NullValidator
    public String[] getPrincipalGuids()
    {
        return principalGuids;
    }

    public void setPrincipalGuids(String[] aPrincipals)
    {
        principalGuids = aPrincipals;
    }

    @NullValidator
    public String getIdentitySourceGuid()
    {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid(String newIdentitySourceGuid)
    {
        identitySourceGuid = newIdentitySourceGuid;
    }

    @NullValidator
    public String[] getGroupGuids()
    {
        return groupGuids;
    }

    public void setGroupGuids(String[] aParentGroupTypeGuids)
    {
        groupGuids = aParentGroupTypeGuids;
    }

    public boolean isIgnoreNotLinked()
    {
        return ignoreNotLinked;
    }

    public void setIgnoreNotLinked(boolean ignoreNotLinked)
    {
        this.ignoreNotLinked = ignoreNotLinked;
    }
}
