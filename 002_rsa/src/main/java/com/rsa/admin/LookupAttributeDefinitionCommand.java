/*
 * Looks up an attribute definition by its GUID string and also collects its mapped value in each
 * identity source. performExecute parses the GUID once and uses it for two calls.
 * AttributeDefinitionAdministration.lookup returns the definition, which Converter turns into an
 * AttributeDefinitionDTO. getMappings returns a GUID-keyed map, which convertMappings flattens
 * into NameValuePair entries. Callers supply the guid through the constructor or setGuid and read
 * both results through the getters; copyResult copies both from another instance. Core-layer
 * errors become command exceptions, and an unparsable GUID becomes InvalidArgumentException keyed
 * INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * This class looks up an attribute definition based on the guid and
 * returns a AttributeDefinitionDTO object.
 */
public final class LookupAttributeDefinitionCommand extends TargetableCommand
{

    private static final long serialVersionUID = 6878979539544202807L;

    protected byte getTxOption()
    {
        return 0;
    }

    protected byte getCmdCategory()
    {
        return 66;
    }

    private String guid;
    private AttributeDefinitionDTO attributeDefinition;
    /**
     * Identity source and mapped value pairs built by convertMappings; null until the command has
     * run, and null again after reset.
     */
    private NameValuePair[] identitySourcMapping;

    public LookupAttributeDefinitionCommand()
    {
        super();
    }

    /**
     * Sets only the guid; both result fields stay null until performExecute runs.
     */
    public LookupAttributeDefinitionCommand(String guid)
    {
        this.guid = guid;
    }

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
     * Looks up the Attribute Definition.
     */
    protected void performExecute() throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException
    {
        try
        {
            AttributeDefinitionAdministration attributeDefinitionAdmin = (AttributeDefinitionAdministration)ComponentUtils
                    .getBean("AttributeDefinitionAdministration");
            
            // Parsed once so that lookup and getMappings use the same GUID. If getMappings throws,
            // attributeDefinition has already been replaced while identitySourcMapping keeps its
            // earlier value.
            GUID guidGuid = GUID.parse(guid);

            attributeDefinition = Converter.convert(attributeDefinitionAdmin
                    .lookup(guidGuid));

            identitySourcMapping = convertMappings(attributeDefinitionAdmin.getMappings(guidGuid));

        } catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e)
        {
            throw new DataNotFoundException(e);
        }catch (GUID.UnknownGUIDTypeException e)
        {
            throw new InvalidArgumentException(e.getMessage(),
                "INVALID_GUID");
        }
    }
    
    /**
     * Converts a map keyed by GUID to a list of name value pairs.  The name
     * of each pair is the typed guid of the key.
     * 
     * @param srcs
     * @return  Tagged name value pairs of <idsrc id, mapped value>
     */
    static NameValuePair[] convertMappings(Map srcs)
    {
        // The array is sized from the map, and each entry fills the next slot in the map's
        // iteration order. A map of three entries yields exactly three pairs, and an empty map
        // yields an empty array; a null map throws NullPointerException here.
        NameValuePair[] result = new NameValuePair[srcs.size()];
        
        int count = 0;
        Iterator itor = srcs.entrySet().iterator();
        while(itor.hasNext())
        {
            Map.Entry entry = (Map.Entry) itor.next();
            // Every key must be a GUID, or this cast throws ClassCastException. The pair's name is
            // the key's typed GUID string, and its value is the map value unchanged.
            GUID key = (GUID)entry.getKey();
            NameValuePair next = new NameValuePair(key.getTypedGuid(), 
                            entry.getValue());
            
            result[count++] = next;
        }
        
        return result;
    }

    @Override
    protected void copyResult(TargetableCommand command)
    {
        // Both results are copied because this command returns two values; the input guid is not
        // copied.
        LookupAttributeDefinitionCommand cmd = (LookupAttributeDefinitionCommand) command;
        this.attributeDefinition = cmd.attributeDefinition;
        this.identitySourcMapping = cmd.identitySourcMapping;
    }

    @Override
    protected boolean hasReturnResult()
    {
        return true;
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        return guid != null;
    }

    /**
     * Resets the <tt>guid</tt>, attribute definition and mappings to <code>null</code>.
     */
    public void reset()
    {
        // Clears the input guid along with both results so the instance can be reused.
        attributeDefinition = null;
        guid = null;
        identitySourcMapping = null;
    }

    /**
     * Return the attribute definition associated.
     */
    public AttributeDefinitionDTO getAttributeDefinition()
    {
        return attributeDefinition;
    }

    public void setAttributeDefinition(
            AttributeDefinitionDTO attributeDefinition)
    {
        this.attributeDefinition = attributeDefinition;
    }

    /**
     * Return the attribute definition guid
     */
    public String getGuid()
    {
        return guid;
    }

    /**
     * Set the attribute definition identifier
     * 
     * @param guid
     */
    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public NameValuePair[] getIdentitySourcMapping()
    {
        return identitySourcMapping;
    }

    public void setIdentitySourcMapping(NameValuePair[] identitySourcMapping)
    {
        this.identitySourcMapping = identitySourcMapping;
    }

}
