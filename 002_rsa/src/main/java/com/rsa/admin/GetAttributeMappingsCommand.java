/*
 * Lists the attribute mappings of one security domain. performExecute reads every attribute
 * defined for the domain and skips core and external ones. For each remaining attribute it reads
 * its map of GUID to string and turns every entry into an AttributeMappingDTO holding the
 * attribute GUID, the key GUID and the value. Entries from all attributes are collected in a list
 * and copied into the mappings array at the end. Lower-level GUID, not-found and privilege
 * exceptions are rethrown as command exceptions.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeMappingDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.LinkedList;
import java.util.Map;

/**
 *  Command to get all attribute mappings for a Security Domain.
 */

public class GetAttributeMappingsCommand extends TargetableCommand
{
    private String securityDomainGuid;
    private AttributeMappingDTO[] mappings;

    private static final long serialVersionUID = 6110625604362027935L;

    public GetAttributeMappingsCommand()
    {
    }


    /**
     * Sets the only required input up front, so the command is ready without calling the setter.
     */
    public GetAttributeMappingsCommand(String securityDomainGuid)
    {
        this.securityDomainGuid = securityDomainGuid;
    }

    @Override
    protected byte getTxOption()
    {
        return 0;
    }


    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }


    public void execute()
            throws InvalidArgumentException, InsufficientPrivilegeException,
            CommandException, SystemException
    {
        super.execute();
    }


    public void execute(CommandTarget target)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            CommandException, SystemException
    {
        super.execute(target);
    }


    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        AttributeDefinitionAdministration attributeAdministration =
            (AttributeDefinitionAdministration)
            ComponentUtils.getBean( "AttributeDefinitionAdministration" );

        // A list is used because the total number of entries is known only after every attribute's
        // map has been read.
        LinkedList<AttributeMappingDTO> mappingList = new LinkedList<AttributeMappingDTO>();

        try
        {
            // isReadyToCallExecute guarantees the GUID string is not null here, but it can still
            // be malformed, which ends in the UnknownGUIDTypeException handler below.
            AttributeDefinition[] attrs = attributeAdministration.
                    getAttributesForSecurityDomain( GUID.parse( securityDomainGuid ), false );

            for (int i = 0; i < attrs.length; i++)
            {
                //core and external attributes are skipped
                if (attrs[i].isCoreAttribute() || attrs[i].isExternalAttribute() )
                    continue;

                // This local map shadows the field of the same name; the field itself is only
                // assigned after the loop.
                Map<GUID, String> mappings =
                    attributeAdministration.getMappings(attrs[i].getGuid());

                // DTOs come out grouped by attribute in array order. For example, attribute A with
                // 2 entries and attribute B with 1 entry give 3 DTOs, A's two first.
                for (Map.Entry<GUID, String> e : mappings.entrySet())
                {
                    mappingList.add(new AttributeMappingDTO(
                            attrs[i].getGuid().getTypedGuid(),
                            e.getKey().getTypedGuid(),
                            e.getValue()));
                }
            }
        }
        catch (GUID.UnknownGUIDTypeException uge)
        {
            throw new InvalidArgumentException( "Invalid GUID", "INVALID_GUID" );
        }
        catch (DataNotFoundException dnfe)
        {
        	throw new com.rsa.command.exception.DataNotFoundException(dnfe);
        }
        catch (com.rsa.common.InsufficientPrivilegeException ipe)
        {
            throw new InsufficientPrivilegeException(ipe);
        }

        // An empty list yields a zero-length array rather than null. If an exception was thrown
        // above, this is never reached and the old array remains.
        mappings = new AttributeMappingDTO[mappingList.size()];
        // The array is sized exactly to the list, so toArray fills it in place instead of
        // allocating a new one.
        mappingList.toArray(mappings);
    }


    /**
     * Validates the parameter requirements before an attempt to call the
     * execute() method is made. The security domain GUID must be set.
     */
    protected boolean isReadyToCallExecute()
    {
        return ( securityDomainGuid != null );
    }
    /**
     * Copies the mappings array of the target command into this command
     * object.  The instance of the target command is assumed to be of type
     * GetAttributeMappingsCommand.
     */
    protected void copyResult(TargetableCommand targetableCommand)
    {
       mappings = ((GetAttributeMappingsCommand) targetableCommand).mappings;
    }

    /**
     * This command always has a result to return.
     */
    protected boolean hasReturnResult()
    {
        return true;
    }

    /**
     * After a reset the command is not ready until a security domain GUID is set again.
     */
    public void reset()
    {
        mappings = null;
        securityDomainGuid = null;
    }

    /*
     *  Setters and getters.
     */

    public String getSecurityDomainGuid()
    {
        return securityDomainGuid;
    }

    public void setSecurityDomainGuid( String securityDomainGuid )
    {
        this.securityDomainGuid = securityDomainGuid;
    }

    public AttributeMappingDTO[] getMappings()
    {
        return mappings;
    }

    public void setMappings(AttributeMappingDTO mappings[])
    {
        this.mappings = mappings;
    }

}
