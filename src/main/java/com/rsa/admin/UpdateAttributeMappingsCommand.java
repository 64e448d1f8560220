/*
 * Adds or removes attribute-to-identity-source mappings in one command through the
 * AttributeDefinitionAdministration component. Callers set an array of mapping DTOs and call
 * execute, which defers to the inherited TargetableCommand logic; the work itself sits in
 * performExecute. Each entry is applied in array order as either an add or a delete, depending on
 * whether it carries a schema name. Nothing is returned, and business-layer exceptions are
 * rethrown as their command-layer counterparts.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeMappingDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;

public final class UpdateAttributeMappingsCommand extends TargetableCommand {

	private static final long serialVersionUID = -2503445836424705463L;

	/**
	 * Mappings to apply in order; each names an attribute definition GUID, an identity source GUID
	 * and an optional schema name.
	 */
	private AttributeMappingDTO[] mappings;
	
	public UpdateAttributeMappingsCommand() {
	}

	public UpdateAttributeMappingsCommand(AttributeMappingDTO[] ams) {
		mappings = ams;
	}
	
    public void execute() throws InsufficientPrivilegeException , DataNotFoundException,
    InvalidArgumentException, CommandException, SystemException
    {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException , DataNotFoundException,
    	InvalidArgumentException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException
    {
        AttributeDefinitionAdministration bizTier = (AttributeDefinitionAdministration) ComponentUtils.getBean("AttributeDefinitionAdministration");
        
        try {
        	// a mapping without a schema name is removed, otherwise it is added
        	for (int i = 0; i < this.mappings.length; i++) {
        		if (this.mappings[i].getSchemaName() == null) {
        			bizTier.deleteMapping(GUID.parse(this.mappings[i].getAttributeDefinition()), 
        					GUID.parse(this.mappings[i].getIdentitySourceGuid()));
        		} else {
        			bizTier.addMapping(GUID.parse(this.mappings[i].getAttributeDefinition()), 
        					GUID.parse(this.mappings[i].getIdentitySourceGuid()), this.mappings[i].getSchemaName());
        		}
        	}
        }	catch (com.rsa.common.InsufficientPrivilegeException e) {
        		throw new InsufficientPrivilegeException(e);
        }	catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }	catch (GUID.UnknownGUIDTypeException e) {
        	// Fixed message; the code INVALID_GUID marks a GUID that could not be parsed.
        	throw new InvalidArgumentException("Bad GUID.", "INVALID_GUID");
        }	catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    protected boolean isReadyToCallExecute()
    {
        // Only a null array blocks execution; an empty array passes.
        if (this.mappings == null)
        {
            return false;
        }
        return true;
    }

    protected boolean hasReturnResult()
    {
        return false;
    }

    public void reset()
    {
    	this.mappings = null;
    }

    @CompositeValidator( excludeFields = "" )
    public AttributeMappingDTO[] getMappings() 
    {
		return mappings;
	}

	public void setMappings(AttributeMappingDTO[] mapping) 
	{
		this.mappings = mapping;
	}

}
