/*
 * Updates an attribute definition. performExecute converts the AttributeDefinitionDTO and the
 * identity source mappings and passes both to AttributeDefinitionAdministration.update. The
 * attribute can come through the constructor or setAttribute, and readiness depends on it alone,
 * so the mappings may stay null. reset clears both fields, and com.rsa.common exceptions are
 * rewrapped as command-layer ones.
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
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NameValuePairValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * This is the Command class for updating an attribute definition. It enables
 * a client to modify an attribute given the attribute definition. 
 * 
 * @see com.rsa.admin.data.AttributeDefinitionDTO
 * @see com.rsa.ims.admin.AttributeDefinitionAdministration
 */
public final class UpdateAttributeDefinitionCommand extends TargetableCommand {

	private AttributeDefinitionDTO attribute;
    /**
     * Name-value pairs labelled by the getter's validator as identity source GUID and schema name.
     * They go through AddAttributeDefinitionCommand.convertMappings before reaching update.
     */
    private NameValuePair[] identitySourceMappings;
	private static final long serialVersionUID = 6218763392098590334L;
	
	/**
	 * Nothing initialized
	 */
	public UpdateAttributeDefinitionCommand() {}
	/**
	 * @param attribute
	 */
	public UpdateAttributeDefinitionCommand(AttributeDefinitionDTO attribute) {
		this.attribute = attribute;
	}

	   public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException,
			DuplicateDataException,
			DataNotFoundException,
			ConcurrentUpdateException, CommandException, SystemException {
	        super.execute();
	    }

	    public void execute(CommandTarget ct) throws InvalidArgumentException,
	            InsufficientPrivilegeException,
	            DuplicateDataException,
	            DataNotFoundException,
	            ConcurrentUpdateException, CommandException, SystemException {
	        super.execute(ct);
	    }

	protected void performExecute() throws CommandException, SystemException {
	    
		final AttributeDefinitionAdministration bean =
			(AttributeDefinitionAdministration) ComponentUtils.getBean("AttributeDefinitionAdministration");
		try { 
			// Both conversions run inside the try, so an unknown GUID type raised by either of
			// them or by update is translated below.
			bean.update(Converter.convert(attribute),AddAttributeDefinitionCommand.convertMappings(identitySourceMappings));
		} 
		catch (GUID.UnknownGUIDTypeException e) {
		    // Unlike the sibling commands, this uses a fixed message text instead of the caught
		    // exception's message; the error code is still INVALID_GUID.
		    throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
		}
		catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} 
		catch (com.rsa.common.DuplicateDataException e) { 
			throw new DuplicateDataException(e);
		} 
		catch (com.rsa.common.InvalidArgumentException e) { 
			throw new InvalidArgumentException(e);
		} 
		catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} 
		catch (com.rsa.common.ConcurrentUpdateException e) { 
		    throw new ConcurrentUpdateException(e);
		}
	}


	protected boolean isReadyToCallExecute() {
		// Only the attribute is required; a null identitySourceMappings still counts as ready.
		return attribute != null;
	}
	
	protected boolean hasReturnResult() {
		return false;
	}
	
	public void reset() {
		attribute = null;
		// Both fields are cleared, so a reused instance carries no mappings over from an earlier
		// update.
		identitySourceMappings = null;
	}

	/**
	 * @return Returns the attribute.
	 */
	@CompositeValidator(excludeFields = "")
	public AttributeDefinitionDTO getAttribute() {
		return attribute;
	}
	/**
	 * @param attribute The attribute to set.
	 */
	public void setAttribute(AttributeDefinitionDTO attribute) {
		this.attribute = attribute;
	}
	/**
     * @return Returns the identitySourceMappings.
     */
    @NameValuePairValidator(name = "Identity source GUID", value = "Schema name", valueRegex = "^([a-zA-Z]+)([a-zA-Z0-9_ ]*)$", allowNullValue = true)
    
    public NameValuePair[] getIdentitySourceMappings() {
        // The validator's value pattern accepts a leading letter followed by letters, digits,
        // underscores or spaces. For example, "Schema_1" and "my attr" fit, while "1schema" and
        // "attr-x" do not.
        return identitySourceMappings;
    }
    /**
     * @param identitySourceMappings The identitySourceMappings to set.
     */
    public void setIdentitySourceMappings(NameValuePair[] identitySourceMappings) {
        this.identitySourceMappings = identitySourceMappings;
    }
}
