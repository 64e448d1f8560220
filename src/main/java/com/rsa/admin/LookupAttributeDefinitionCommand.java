/*
 * Looks up one attribute definition by its guid string and returns both the definition as an
 * AttributeDefinitionDTO and its identity-source mappings as name/value pairs. The caller sets the
 * guid, through the constructor or setGuid, before execute, and isReadyToCallExecute reports false
 * while it is null. performExecute parses the guid once and uses the same key for both the lookup
 * and the mappings query on the AttributeDefinitionAdministration bean, with convertMappings
 * turning the returned map into an array. copyResult carries both outputs over from another
 * instance of this command.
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

public final class LookupAttributeDefinitionCommand extends TargetableCommand {

	/**
	 * Class version.
	 */
	private static final long serialVersionUID = 6878979539544202807L;

	// input parameters
	private String guid;

	// output parameters
	private AttributeDefinitionDTO attributeDefinition;
	private NameValuePair[] identitySourcMapping;

	/**
	 * Creates a new LookupAttributeDefinitionCommand object.
	 */
	public LookupAttributeDefinitionCommand() {
		super();
	}

	/**
	 * Creates a new LookupAttributeDefinitionCommand object.
	 *
	 * @param attributeDefinitionGuid
	 *            guid of the attribute definition to look up
	 */
	public LookupAttributeDefinitionCommand(final String attributeDefinitionGuid) {
		super();
		// Storing the guid here makes the command ready without a later setGuid call.
		this.guid = attributeDefinitionGuid;
	}

	/**
	 * Used internally only
	 */
	@Override
	protected byte getTxOption() {
		return 0;
	}

	/**
	 * Used internally only
	 */
	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws CommandException
	 * @throws SystemException
	 */
	@Override
	public void execute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException {
		super.execute();
	}

    /**
     * Lookup an Attribute Definition from the specified command target
     *
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute( CommandTarget ct )
    		throws DataNotFoundException, InsufficientPrivilegeException,
                   InvalidArgumentException, CommandException, SystemException {
    	super.execute( ct );
    }

	@Override
	protected void performExecute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException {
		try {
			final AttributeDefinitionAdministration attrDefAdmin = (AttributeDefinitionAdministration) ComponentUtils
					.getBean("AttributeDefinitionAdministration");

			// The guid is parsed once and the key reused for both calls; an unrecognised guid type
			// surfaces as InvalidArgumentException with code INVALID_GUID.
			final GUID key = GUID.parse(guid);
			this.attributeDefinition = Converter.convert(attrDefAdmin
					.lookup(key));
			// The mappings are fetched only after the definition lookup returns, so a failure in
			// that lookup leaves both outputs unchanged.
			this.identitySourcMapping = convertMappings(attrDefAdmin
					.getMappings(key));

		} catch (final com.rsa.common.InsufficientPrivilegeException exc) {
			throw new InsufficientPrivilegeException(exc);
		} catch (final com.rsa.common.DataNotFoundException exc) {
			throw new DataNotFoundException(exc);
		} catch (final com.rsa.common.GUID.UnknownGUIDTypeException exc) {
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		}
	}

	/**
	 * Builds one pair per map entry, with the key's typed guid as the name and the mapped string
	 * as the value, in the map's iteration order. For a map of two entries the array has length 2
	 * and i takes 0 then 1; an empty map gives an empty array.
	 */
	static NameValuePair[] convertMappings(final Map<GUID, String> map) {
		final NameValuePair[] pairs = new NameValuePair[map.size()];
		final Iterator<Map.Entry<GUID, String>> iter = map.entrySet()
				.iterator();
		int i = 0;
		while (iter.hasNext()) {
			final Map.Entry<GUID, String> e = iter.next();
			final GUID guid = e.getKey();
			// The array was sized to map.size() and i advances once per entry, so each entry fills
			// exactly one slot.
			pairs[i++] = new NameValuePair(guid.getTypedGuid(), e.getValue());
		}
		return pairs;
	}

	/**
	 * Copy-up result data
	 */
	@Override
	protected void copyResult(final TargetableCommand tc) {
		// need super-type so force type here...
		final LookupAttributeDefinitionCommand result = (LookupAttributeDefinitionCommand) tc;
		// Only the two outputs are copied; the input guid on this instance is left as it is.
		this.attributeDefinition = result.attributeDefinition;
		this.identitySourcMapping = result.identitySourcMapping;
	}

	/**
	 * Used internally only
	 */
	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Only the guid is required, and it is not parsed here, so a malformed value is checked
		// only when performExecute parses it.
		if (guid != null) {
			return true;
		}
		return false;
	}

	@Override
	public void reset() {
		// Clears the input guid as well as both outputs, so a reset command reports not ready
		// until a new guid is set.
		attributeDefinition = null;
		guid = null;
		identitySourcMapping = null;
	}

	public AttributeDefinitionDTO getAttributeDefinition() {
		return attributeDefinition;
	}

	public void setAttributeDefinition(final AttributeDefinitionDTO dto) {
		this.attributeDefinition = dto;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(final String guid) {
		this.guid = guid;
	}

	public NameValuePair[] getIdentitySourcMapping() {
		return identitySourcMapping;
	}

	public void setIdentitySourcMapping(final NameValuePair[] mapping) {
		this.identitySourcMapping = mapping;
	}
}
