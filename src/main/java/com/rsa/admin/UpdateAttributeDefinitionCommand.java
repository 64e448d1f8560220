/*
 * Updates an existing attribute definition, and optionally its identity source mappings, through
 * the AttributeDefinitionAdministration component. Callers set the attribute DTO and the mapping
 * pairs, then call execute, which defers to the inherited TargetableCommand logic; the work itself
 * sits in performExecute. That method converts the DTO with Converter and the mappings with the
 * helper shared with AddAttributeDefinitionCommand, then passes both to update. Nothing is
 * returned, and business-layer exceptions are rethrown as their command-layer counterparts.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NameValuePairValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * @see com.rsa.ims.admin.AttributeDefinitionAdministration
 * for more details
 */
public final class UpdateAttributeDefinitionCommand extends TargetableCommand
{
    private static final long serialVersionUID = 6218763392098590334L;
    /**
     * The attribute definition to update; the only field the readiness check requires.
     */
    private AttributeDefinitionDTO attribute;
    /**
     * Pairs of identity source GUID and schema name; may be null, which the validator on its
     * getter also allows.
     */
    private NameValuePair[] identitySourceMappings;
    /**
     * Creates a new UpdateAttributeDefinitionCommand object.
     */
    public UpdateAttributeDefinitionCommand()
    {
        // default
    }

    /**
     * Creates a new UpdateAttributeDefinitionCommand object.
     *
     * @param pAt an AttributeDefinitionDTO representing the attribute definition to update.
     */
    public UpdateAttributeDefinitionCommand(AttributeDefinitionDTO pAt)
    {
        this.attribute = pAt;
    }

    public void execute() throws InvalidArgumentException, 
    	InsufficientPrivilegeException, 	DuplicateDataException, 
    	DataNotFoundException, 	ConcurrentUpdateException, CommandException, SystemException
    {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, 
    	InsufficientPrivilegeException, DuplicateDataException, 
    	DataNotFoundException, ConcurrentUpdateException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException
    {
        AttributeDefinitionAdministration bizTier = (AttributeDefinitionAdministration) ComponentUtils.getBean("AttributeDefinitionAdministration");

        try
        {
        	// Conversion runs inside the try, so a bad GUID in the DTO is reported as
        	// INVALID_GUID.
        	AttributeDefinition bizDTO = Converter.convert(attribute);
            // Mapping conversion is delegated to AddAttributeDefinitionCommand, so add and update
            // read the pairs the same way.
            bizTier.update(bizDTO,
            		AddAttributeDefinitionCommand.convertMappings(this.identitySourceMappings));
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            // The original message is replaced by a fixed text; only the code INVALID_GUID tells
            // the caller what failed.
            throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.DuplicateDataException e)
        {
            throw new DuplicateDataException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e)
        {
            throw new InvalidArgumentException(e);
        }
        catch (com.rsa.common.DataNotFoundException e)
        {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.ConcurrentUpdateException e)
        {
            throw new ConcurrentUpdateException(e);
        }
    }

    protected boolean isReadyToCallExecute()
    {
        // Ready whenever the attribute is set; the mappings are optional.
        if (attribute == null)
        {
            return false;
        }
        return true;
    }

    protected boolean hasReturnResult()
    {
        // Returns false, so the caller gets no updated definition back from this command.
        return false;
    }

    public void reset()
    {
        // Clears both inputs so the command can be reused.
        this.attribute = null;
        this.identitySourceMappings = null;
    }

    /**
     * Returns the attribute definition to update.
     *
     * @return Returns the attribute definition to update.
     */
    @CompositeValidator( excludeFields = "" )
    public AttributeDefinitionDTO getAttribute()
    {
        return this.attribute;
    }

    /**
     * Sets the attribute definition to update.
     *
     * @param pAt The attribute definition to update.
     */
    public void setAttribute(AttributeDefinitionDTO pAt)
    {
        this.attribute = pAt;
    }
    
    /**
     * @return Returns the identitySourceMappings.
     */
    @NameValuePairValidator(name = "Identity source GUID", value="Schema name",
    		valueRegex = "^([a-zA-Z]+)([a-zA-Z0-9_<>&%`\\- ]*)$", allowNullValue = true)
    public NameValuePair[] getIdentitySourceMappings()
    {
        // The value check accepts a schema name that starts with a letter and continues with
        // letters, digits, underscores, hyphens, spaces or the characters < > & % `; for example
        // cn or mail_2 pass, while 2mail or an empty name fail.
        return identitySourceMappings;
    }

    /**
     * @param mappings The identitySourceMappings to set.
     */
    public void setIdentitySourceMappings(NameValuePair[] mappings)
    {
        this.identitySourceMappings = mappings;
    }  
}
