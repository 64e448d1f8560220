/*
 * Searches attribute definitions in a security domain, optionally narrowed to one identity source,
 * and returns them as DTOs. Callers set the domain GUID through the constructor or setter, plus a
 * filter, an optional domain object type and an optional identity source GUID.
 * isReadyToCallExecute requires the domain GUID and a non-null filter. performExecute chooses the
 * backend search overload by whether an identity source is set, converts the result and stores it
 * in attributes, which copyResult reads from another instance.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class SearchAttributeDefinitionsCommand extends TargetableCommand {

	private String securityDomainGuid;
	/**
	 * Null is passed to the search as the object type, and setDomainObjectType also stores null
	 * when given ALL.
	 */
	private String domainObjectType;
	private Filter filter = Filter.empty();
	/**
	 * Optional, and when it is null the search is not narrowed to an identity source.
	 */
	private String identitySourceGuid;
	private AttributeDefinitionDTO[] attributes;

	private static final long serialVersionUID = -8754677597383533094L;

	@Deprecated
	public static final String NAME_ATTRIBUTE = "NAME";

	@Deprecated
	public static final String DATA_TYPE = "DATA_TYPE";

	@Deprecated
	public static final String PUBLISH_FLAG = "EXPORTABLE";

	@Deprecated
	public static final String EXTERNAL_FLAG = "EXT_ATTR";

	@Deprecated
	public static final String MULTI_VALUE_FLAG = "MULTI_VALUE";

	@Deprecated
	public static final String LAST_MODIFIED_ON = "LAST_UPDATED_ON";

	@Deprecated
	public static final String LAST_MODIFIED_BY = "LAST_UPDATED_BY";

	@Deprecated
	public static final String CATEGORY_ID = "CATEGORY";

	public SearchAttributeDefinitionsCommand() {
	}

	public SearchAttributeDefinitionsCommand(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 'B';
	}

	@Override
	public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget target) throws InsufficientPrivilegeException, InvalidArgumentException, CommandException,
			SystemException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		AttributeDefinitionAdministration admin = (AttributeDefinitionAdministration) ComponentUtils
				.getBean("AttributeDefinitionAdministration");

		try {
			AttributeDefinition[] result;

			// A null identity source calls the three-argument domain search. Any other value is
			// parsed and passed to the four-argument overload.
			if (identitySourceGuid == null) {
				result = admin.search(GUID.parse(securityDomainGuid), filter, domainObjectType);
			} else {
				result = admin.search(GUID.parse(securityDomainGuid), GUID.parse(identitySourceGuid), filter, domainObjectType);
			}

			// Converter turns the backend definitions into the DTO array held for the caller.
			attributes = Converter.convert(result);

		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			// The parse error's own message is replaced by a fixed text, with code INVALID_GUID.
			throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
	}

	@Override
	protected void copyResult(TargetableCommand obj) {
		attributes = ((SearchAttributeDefinitionsCommand) obj).attributes;
	}

	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// The identity source and object type are optional, so only these two are checked.
		return (null != securityDomainGuid && filter != null);
	}

	/**
	 * identitySourceGuid is not cleared, so a reused command keeps searching the same identity
	 * source until that field is set again.
	 */
	public void reset() {
		attributes = null;
		securityDomainGuid = null;
		domainObjectType = null;
		filter = Filter.empty();
	}

	public AttributeDefinitionDTO[] getAttributes() {
		return attributes;
	}

	public void setAttributes(AttributeDefinitionDTO[] attributes) {
		this.attributes = attributes;
	}

	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	public String getDomainObjectType() {
		return domainObjectType;
	}

	public void setDomainObjectType(String domainObjectType) {
		// ALL is stored as null, so the search receives the same value as when no type was ever
		// set. For example, setDomainObjectType("ALL") followed by getDomainObjectType() returns
		// null.
		if ("ALL".equals(domainObjectType)) {
			this.domainObjectType = null;
		} else {
			this.domainObjectType = domainObjectType;
		}
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	public void setIdentitySourceGuid(String identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}

}
