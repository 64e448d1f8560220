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
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NameValuePairValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * AddAttributeDefinitionCommand is a concrete command class that persists a
 * new attribute definition built from an AttributeDefinitionDTO, together with
 * optional identity source mappings. After the command has been executed, the
 * GUID of the new attribute definition is available from getGuid().
 */
public final class AddAttributeDefinitionCommand extends TargetableCommand {

	private final static long serialVersionUID = 8561135359992363825L;

	private AttributeDefinitionDTO attribute;

	private NameValuePair[] identitySourceMappings;

	private String guid;

	/**
	 * Default, no-args constructor.
	 */
	public AddAttributeDefinitionCommand() {
	}

	/**
	 * Constructor taking the attribute definition to add.
	 */
	public AddAttributeDefinitionCommand(AttributeDefinitionDTO attribute) {
		this.attribute = attribute;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.Command#execute()
	 */
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, DuplicateDataException,
			DataNotFoundException, CommandException, SystemException {
		super.execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget cmdTarget)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			DuplicateDataException, DataNotFoundException, CommandException,
			SystemException {
		super.execute(cmdTarget);
	}

	/**
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException {
		AttributeDefinitionAdministration bizTier = (AttributeDefinitionAdministration) ComponentUtils
				.getBean("AttributeDefinitionAdministration");
		try {
			AttributeDefinition bizDTO = Converter.convert(this.attribute);
			this.guid = bizTier.add(bizDTO,
					AddAttributeDefinitionCommand
							.convertMappings(this.identitySourceMappings))
					.getTypedGuid();
		} catch (GUID.UnknownGUIDTypeException e) {
			// The error carries this.guid. At this point it is still null, or the value from an
			// earlier run, because the assignment above never completed.
			throw new InvalidArgumentException("Bad GUID supplied.",
					"INVALID_GUID", this.guid);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		}
	}

	/**
	 * Turns the name/value pairs into a map keyed by the parsed GUID, with each name a typed GUID
	 * string. A null array gives a null map, not an empty one. If two pairs share a GUID, the
	 * later value wins. If any name fails to parse, the whole call fails with no partial map.
	 */
	static Map<GUID, String> convertMappings(NameValuePair[] mapWithTypedIDs)
			throws GUID.UnknownGUIDTypeException {
		if (mapWithTypedIDs == null) {
			return null;
		}
		// The capacity is the pair count. For example, 3 pairs give new HashMap(3), which stays
		// under the default load-factor threshold as entries are added.
		Map<GUID, String> out = new HashMap<GUID, String>(mapWithTypedIDs.length);
		for (int i = 0; i < mapWithTypedIDs.length; i++) {
			// The casts assume getName and getValue hold Strings. Any other type throws
			// ClassCastException, which is not caught here.
			out.put(GUID.parse((String) mapWithTypedIDs[i].getName()),
					(String) mapWithTypedIDs[i].getValue());
		}
		return out;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		// Requires an attribute, a security domain GUID and a name that is not blank after
		// trimming. For example, "  " is rejected. Mappings are optional.
		if (this.attribute != null
				&& this.attribute.getSecurityDomainGuid() != null
				&& this.attribute.getName() != null
				&& this.attribute.getName().trim().length() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#copyResult(TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		// Only the new guid is copied back from the executed command.
		this.guid = ((AddAttributeDefinitionCommand) tc).guid;
	}

	/**
	 * @return true
	 */
	protected boolean hasReturnResult() {
		return true;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		this.attribute = null;
		this.identitySourceMappings = null;
		this.guid = null;
	}

	/**
	 * Get the guid of the attribute to add.
	 * 
	 * @return The guid of the attribute to add. Will be null until the command
	 *         is successfully executed, after which the guid of the new object
	 *         will be available.
	 */
	public String getGuid() {
		return this.guid;
	}

	/**
	 * Set the guid of the attribute to add.
	 * 
	 * @param id
	 *            String representation of the UID for the new attribute
	 */
	public void setGuid(String id) {
		this.guid = id;
	}

	/**
	 * Get the attribute definition that will be used during the add operation.
	 */
	@CompositeValidator(excludeFields = { "Guid", "LastUpdatedOn",
			"LastUpdatedBy" })
	public AttributeDefinitionDTO getAttribute() {
		return this.attribute;
	}

	/**
	 * Set the attribute to add.
	 * 
	 * @param attr
	 *            valid new AttributeDefinitionDTO
	 */
	public void setAttribute(AttributeDefinitionDTO attr) {
		this.attribute = attr;
	}

	/**
	 * Get data mappings for the attribute. The names in the pairs are GUIDs
	 * for identity sources as Strings. Values are IS data store attribute
	 * names.
	 * 
	 * @return pairs mapping identity source GUID -&gt; attribute name in the
	 *         mapped data store.
	 */
	@NameValuePairValidator(name = "Identity source GUID", value = "Identity Source Mapping", valueRegex = "^([a-zA-Z]+)([a-zA-Z0-9_<>&%`\\- ]*)$", allowNullValue = true)
	public NameValuePair[] getIdentitySourceMappings() {
		return this.identitySourceMappings;
	}

	/**
	 * Set data mappings for the attribute. The names in the pairs are GUIDs
	 * for identity sources.
	 * 
	 * @param mappings
	 *            pairs of data store mappings (identity source GUID to
	 *            attribute name). Name is a GUID, value is the name the
	 *            attribute has in the identity source.
	 */
	public void setIdentitySourceMappings(NameValuePair[] mappings) {
		this.identitySourceMappings = mappings;
	}

}
