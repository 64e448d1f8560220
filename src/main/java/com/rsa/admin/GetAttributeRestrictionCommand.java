/*
 * Reads the attribute restrictions that the admin-role component reports for one resource and
 * identity source, and holds them as name/value pairs. A caller fills resourceType, resourceGuid
 * and identitySourceGuid through the setters and calls execute, which only delegates to
 * TargetableCommand. performExecute does the lookup and writes restrictions, and copyResult lets
 * one instance take over another instance's restrictions. reset clears inputs and output together
 * so the object can be reused.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Iterator;
import java.util.Map;

public class GetAttributeRestrictionCommand extends TargetableCommand
{

    public static final String READ_WRITE = "READ:UPDATE";
    public static final String READ_ONLY = "READ";
    public static final String NONE = "NONE";
    
    private static final long serialVersionUID = -2064467874926254624L;

    private String resourceType = null;
    private String resourceGuid = null;
    private String identitySourceGuid = null;
    /**
     * Output of performExecute: one pair per map entry, named by the key's typed GUID string and
     * valued by the entry's string; null before a run and after reset.
     */
    private NameValuePair[] restrictions = null;

    protected byte getCmdCategory()
    {
        return 66;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute()
     */
    public void execute() throws CommandException, SystemException
    {
        super.execute();
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget commandTarget) throws CommandException, SystemException
    {
        super.execute(commandTarget);
    }

    protected void performExecute() throws CommandException, SystemException
    {
        try
        {
            com.rsa.ims.admin.AdminRoleAdministration adminRole = (com.rsa.ims.admin.AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");

            // Both GUID strings are parsed before the call; an unparseable one raises
            // UnknownGUIDTypeException, which is reported below under the INVALID_GUID code.
            Map<GUID, String> map = adminRole.getAttributeRestrition(resourceType, GUID.parse(resourceGuid), 
            													GUID.parse(identitySourceGuid));

            // Sized to the map so the loop fills every slot exactly once; an empty map gives a
            // zero-length array, not null.
            restrictions = new NameValuePair[map.size()];
            
            Iterator<Map.Entry<GUID, String>> iter = map.entrySet().iterator();
            
            int i = 0;
            
            // Pair order follows the map's entry iteration order, which this method does not set.
            while ( iter.hasNext() )
            {
                Map.Entry<GUID, String> e = iter.next();
                restrictions[i++] =  new NameValuePair(e.getKey().getTypedGuid(), e.getValue().toString());
            }
        }
        catch(GUID.UnknownGUIDTypeException ugte)
        {
            throw new com.rsa.command.exception.InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException dnfe)
        {
            // Each business-tier exception is wrapped in the command-layer exception of the same
            // name.
            throw new com.rsa.command.exception.DataNotFoundException(dnfe);
        }
        catch (com.rsa.common.InvalidArgumentException iae)
        {
            throw new com.rsa.command.exception.InvalidArgumentException(iae);
        }
    }

    protected byte getTxOption()
    {
        return 0;
    }
    
    protected void copyResult(TargetableCommand targetableCommand)
    {
        GetAttributeRestrictionCommand results = (GetAttributeRestrictionCommand) targetableCommand;
        // Takes the other instance's array reference; the pairs themselves are not copied.
        restrictions = results.getRestrictions();
    }

    protected boolean isReadyToCallExecute()
    {
        // All three inputs must be non-null; empty strings still pass this check and are left to
        // GUID.parse.
        if ( resourceType != null   &&  identitySourceGuid != null && resourceGuid != null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void reset()
    {
        // Clears the inputs and the previous result, so a reused command cannot hand back
        // restrictions from an earlier run.
        resourceType = null;
        identitySourceGuid = null;
        resourceGuid = null;
        restrictions = null;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public String getResourceGuid()
    {
        return resourceGuid;
    }

    public NameValuePair[] getRestrictions()
    {
        return restrictions;
    }

    public void setResourceType(String aResource)
    {
        resourceType = aResource;
    }

    public void setResourceGuid(String aGuid)
    {
        resourceGuid = aGuid;
    }

    public void setRestrictions(NameValuePair[] aPairsArray)
    {
        restrictions = aPairsArray;
        
    }

    public String getIdentitySourceGuid()
    {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid(String aGuid)
    {
        identitySourceGuid = aGuid;
    }
}
