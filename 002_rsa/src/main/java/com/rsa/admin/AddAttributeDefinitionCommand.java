/*
 * Creates an attribute definition together with optional per-identity-source mappings, and keeps
 * the GUID returned for it. performExecute converts the AttributeDefinitionDTO with
 * Converter.convert and turns the NameValuePair mappings into a GUID-keyed map with
 * convertMappings. It passes both to the AttributeDefinitionAdministration component. The
 * resulting GUID is stored in guid, read through getGuid and copied between instances by
 * copyResult. Component exceptions are rewrapped in the com.rsa.command.exception types of the
 * same name, and both execute overloads just call TargetableCommand.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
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

import java.util.HashMap;
import java.util.Map;

public final class AddAttributeDefinitionCommand extends TargetableCommand {
    private static final long serialVersionUID = 8561135359992363825L;

    private AttributeDefinitionDTO attribute = null;

	private NameValuePair[] identitySourceMappings = null;

    private String guid = null;

    public AddAttributeDefinitionCommand() {
        super();
    }

    public AddAttributeDefinitionCommand(AttributeDefinitionDTO a) {
        // Lets the DTO be supplied at construction instead of through setAttribute. Mappings still
        // have to be set with setIdentitySourceMappings.
        this.attribute = a;
    }

    public void execute() throws InvalidArgumentException, 
        InsufficientPrivilegeException, DuplicateDataException, 
        DataNotFoundException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget target) 
        throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, DataNotFoundException, CommandException,
            SystemException 
    {
        super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {
        AttributeDefinitionAdministration administration = ((AttributeDefinitionAdministration) ComponentUtils
            .getBean("AttributeDefinitionAdministration"));

        try {
            // convertMappings runs before add, so a malformed mapping GUID stops the call before
            // the component sees the attribute. Null mappings reach add as null.
            this.guid = administration.add(Converter
                .convert(attribute), convertMappings(identitySourceMappings)).getTypedGuid();
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException uge) {
			// An unparseable GUID, such as a mapping key that GUID.parse cannot type, surfaces as
			// InvalidArgumentException with the INVALID_GUID key.
			throw new InvalidArgumentException("Bad GUID supplied.",
				"INVALID_GUID", this.guid);
		}
    }

    protected boolean isReadyToCallExecute() {
        // Requires the DTO, its security domain GUID and a name with at least one non-space
        // character. A name of "  " trims to length 0 and fails. Mappings are optional.
        return attribute != null && attribute.getSecurityDomainGuid() != null
            && attribute.getName() != null
            && attribute.getName().trim().length() != 0;
    }

    protected void copyResult(TargetableCommand command) {
        // Reads the other command's field directly. The cast throws ClassCastException if it is
        // given a different command type.
        guid = ((AddAttributeDefinitionCommand) command).guid;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    public void reset() {
        attribute = null;
		identitySourceMappings = null;
        guid = null;
    }

    /**
     * Getter for property guid.
     * 
     * @return Value of property guid.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Setter for property guid.
     * 
     * @param guid
     *            New value of property guid.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Getter for property attribute.
     * 
     * @return Value of property attribute.
     */
    @CompositeValidator(excludeFields = {"Guid", "LastUpdatedOn", "LastUpdatedBy"})
	public AttributeDefinitionDTO getAttribute() {
        return attribute;
    }

    /**
     * Setter for property attribute.
     * 
     * @param a
     *            New value of property attribute.
     */
    public void setAttribute(AttributeDefinitionDTO a) {
        attribute = a;
    }

	/**
	 * Mapping values may be null. Non-null values must start with a letter, followed by letters,
	 * digits, underscores or spaces, so "Users 2" matches and "2Users" does not.
	 */
	@NameValuePairValidator(
        allowNullValue = true,
        name = "Identity source GUID",
        value = "Identity Source Mapping",
        valueRegex = "^([a-zA-Z]+)([a-zA-Z0-9_ ]*)$")
	public NameValuePair[] getIdentitySourceMappings() {
		return identitySourceMappings;
	}

	public void setIdentitySourceMappings(NameValuePair[] mappings) {
		identitySourceMappings = mappings;
	}

	/**
	 * Null input gives null. Otherwise each pair's name is parsed as the GUID key and its value is
	 * kept as the string.
	 */
	static Map<GUID, String> convertMappings(NameValuePair[] pairs)
		throws GUID.UnknownGUIDTypeException 
    {
		if (null == pairs)
		{
			return null;
		}

		// The map is sized to the pair count. Two pairs naming the same GUID leave one entry
		// holding the later value, because put overwrites.
		Map<GUID, String> mappings = new HashMap<GUID, String>(pairs.length);

		for (int i = 0; i<pairs.length; i++)
		{
			// Names and values are cast to String, so a pair holding another type throws
			// ClassCastException. A name that GUID.parse cannot type throws
			// UnknownGUIDTypeException and ends the conversion.
			mappings.put(GUID.parse((String) pairs[i].getName()),
							(String) pairs[i].getValue());
		}

		return mappings;
	}
}
