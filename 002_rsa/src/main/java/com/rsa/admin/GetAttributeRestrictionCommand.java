/*
 * Fetches the attribute restrictions that apply to one admin resource of a given type within an
 * identity source. performExecute asks the admin role administration for a map keyed by attribute
 * GUID. It then turns each entry into a NameValuePair of the typed GUID string and the value's
 * string form, stored in restrictions. The three string inputs must all be set before
 * isReadyToCallExecute allows a run, and reset clears them together with the result.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.Iterator;
import java.util.Map;

/**
 *  This command gets the restriction properties for attributes for a given
 *  admin resource and type.
 */
public class GetAttributeRestrictionCommand extends TargetableCommand
{
    // Constants
    public static final String READ_WRITE = "READ:UPDATE";
    public static final String READ_ONLY = "READ";
    public static final String NONE = "NONE";

    private static final long serialVersionUID = -2064467874926254624L;

    // fields
    private String resourceType = null;
    private String resourceGuid = null;
    private String identitySourceGuid = null;
    /**
     * Holds one pair per map entry after a run, or null before one.
     */
    private NameValuePair[] restrictions = null;


    public GetAttributeRestrictionCommand()
    {
    }


    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }


    public void execute() throws CommandException, SystemException
    {
        super.execute();
    }


    public void execute( CommandTarget target ) throws CommandException, SystemException
    {
        super.execute( target );
    }


    /**
     * Calls the admin role administration bean to get the attributes for a admin resource and admin resource Type.
     * The returned values are then transformed into an array of name value pairs.
     */
    protected void performExecute() throws CommandException, SystemException
    {
        try
        {
            AdminRoleAdministration adminRoleAdministration = (AdminRoleAdministration)ComponentUtils.getBean(
                    "AdminRoleAdministration" );

            // The map is raw, so key and value types are not checked here; the loop below relies
            // on every key being a GUID.
            Map adminAttributes = adminRoleAdministration.getAttributeRestrition( resourceType,
                    GUID.parse( resourceGuid ),
                    GUID.parse( identitySourceGuid ) );

            // return name value pairs
            int i = 0;
            // The array is sized to the map, and i advances once per entry, so a map of 3 entries
            // fills indices 0 to 2 in the map's iteration order.
            restrictions = new NameValuePair[adminAttributes.size()];
            for ( Iterator it = adminAttributes.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry entry = ( Map.Entry ) it.next();
                // A key that is not a GUID throws ClassCastException, and a null value throws
                // NullPointerException from toString.
                NameValuePair pair = new NameValuePair( ( ( GUID ) entry.getKey() ).getTypedGuid(), entry.getValue().toString() );
                restrictions[i++] = pair;
            }
        }
        // invalid guid exception
        catch ( GUID.UnknownGUIDTypeException e )
        {
            // Unlike some sibling commands, the parser's message is passed through with the
            // INVALID_GUID code.
            throw new InvalidArgumentException( e.getMessage(), "INVALID_GUID" );
        }
        // another dataNotFoundException
        catch ( DataNotFoundException e )
        {
            throw new com.rsa.command.exception.DataNotFoundException( e );
        }
    }


    @Override
    protected byte getTxOption()
    {
        return 0;
    }


    @Override
    protected void copyResult( TargetableCommand targetableCommand )
    {
        // Reads the other command's result through its getter; the argument must be a
        // GetAttributeRestrictionCommand or the cast fails.
        restrictions = ( ( GetAttributeRestrictionCommand ) targetableCommand ).getRestrictions();
    }


    /**
     * Ready to call execute when the resource type, id, and identity source id are set.
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        return resourceType != null && identitySourceGuid != null && resourceGuid != null;
    }


    /**
     * Sets all values to null.
     */
    public void reset()
    {
        resourceType = null;
        identitySourceGuid = null;
        resourceGuid = null;
        restrictions = null;
    }


    // getters and setters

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


    public void setResourceType( String resourceType )
    {
        this.resourceType = resourceType;
    }


    public void setResourceGuid( String resourceGuid )
    {
        this.resourceGuid = resourceGuid;
    }


    public void setRestrictions( NameValuePair[] restrictions )
    {
        this.restrictions = restrictions;
    }


    public String getIdentitySourceGuid()
    {
        return identitySourceGuid;
    }


    public void setIdentitySourceGuid( String identitySourceGuid )
    {
        this.identitySourceGuid = identitySourceGuid;
    }
}
