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

/**
 * Command to search for attribute definitions using supplied data. A filter object is used to limit the number of entries returned.
 * 
 */
public final class SearchAttributeDefinitionsCommand extends TargetableCommand {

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

    private String securityDomainGuid;
    private String domainObjectType;
    /**
     * Defaults to an empty filter, so the ready check passes without setFilter being called; only
     * setFilter(null) makes it fail.
     */
    private Filter filter = Filter.empty();
    private String identitySourceGuid;
    /**
     * Holds the result. It is null until performExecute or copyResult runs, and again after reset.
     */
    private AttributeDefinitionDTO[] attributes;

    /**
     * Default constructor.
     */
    public SearchAttributeDefinitionsCommand() {
    }
    
    /**
     * Constructs a new Command.
     * @param securityDomain Security Domain Guid.
     */
    public SearchAttributeDefinitionsCommand(String securityDomain) {
        // Only the security domain is set here. The filter stays empty and the identity source
        // stays null, so the search covers the domain alone.
        securityDomainGuid = securityDomain;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute()
            throws InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(CommandTarget cmdTarget)
            throws InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute()
            throws CommandException, SystemException {
        // The bean lookup is outside the try block, so anything it throws is not translated by the
        // catch clauses below.
        AttributeDefinitionAdministration admin
                = (AttributeDefinitionAdministration) ComponentUtils.getBean(
                        "AttributeDefinitionAdministration");
        try {
            AttributeDefinition[] results;
            // With no identity source set the search covers the security domain alone; otherwise
            // both GUIDs narrow it.
            if (identitySourceGuid == null) {
                // securityDomainGuid must be non-null here, which isReadyToCallExecute checks; no
                // limit applies to this search.
                results = admin.search(GUID.parse(securityDomainGuid),
                        filter,
                        domainObjectType);
            } else {
                // Either GUID failing to parse ends in the same INVALID_GUID error, which does not
                // say which of the two was bad.
                results = admin.search(GUID.parse(securityDomainGuid),
                        GUID.parse(identitySourceGuid),
                        filter,
                        domainObjectType);
            }
            // Each run replaces the previous result array.
            attributes = Converter.convert(results);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The parse exception's own message is dropped here, whereas SearchGroupsCommand
            // passes it on.
            throw new InvalidArgumentException("Bad GUID supplied.",
                    "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    /**
     * Copies the resultDTO of a TargetableCommand.
     *
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        SearchAttributeDefinitionsCommand ac
                = (SearchAttributeDefinitionsCommand) tc;
        // Only the result is copied; the search inputs on this instance stay as set. A command of
        // another type fails the cast.
        attributes = ac.attributes;
    }

    /**
     * Checks if command returns a result.
     * 
     * {@inheritDoc}
     */
    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Checks if ready to call execute method.
     * 
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // No limit is needed here, unlike the other searches; only the security domain and filter
        // must be set.
        if (securityDomainGuid == null || filter == null) {
            // domainObjectType and identitySourceGuid may be null here.
            return false;
        }
        return true;
    }

    /**
     * Initialise the command.
     * 
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // identitySourceGuid is cleared by reset, so a later search on this instance is not
        // narrowed to the last identity source set.
        attributes = null;
        identitySourceGuid = null;
        securityDomainGuid = null;
        domainObjectType = null;
        // The filter is reset to an empty filter, not null, so a reset command still passes the
        // filter part of the ready check.
        filter = Filter.empty();
    }

    /**
     * Returns the attribute property.
     *
     * @return AttributeDefinitionDTO[]
     */
    public AttributeDefinitionDTO[] getAttributes() {
        // Returns the stored array itself, so changes made by the caller show through.
        return attributes;
    }

    /**
     * Sets the attribute property.
     *
     * @param pAttributeDefs AttributeDefinitionDTO[]
     */
    public void setAttributes(AttributeDefinitionDTO[] pAttributeDefs) {
        this.attributes = pAttributeDefs;
    }

    /**
     * Returns the security domain property.
     *
     * @return String
     */
    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    /**
     * Sets the security domain property.
     *
     * @param secDom String
     */
    public void setSecurityDomainGuid(String secDom) {
        securityDomainGuid = secDom;
    }

    /**
     * Returns the domain object type property.
     *
     * @return String
     */
    public String getDomainObjectType() {
        return domainObjectType;
    }

    /**
     * Sets the domain object type property.
     *
     * @param domainObjType String
     */
    public void setDomainObjectType(String domainObjType) {
        // "ALL" is stored as null, which passes no domain object type to the search; any other
        // value, null included, is stored as given.
        if ("ALL".equals(domainObjType)) {
            domainObjectType = null;
        } else {
            this.domainObjectType = domainObjType;
        }
    }

    /**
     * Returns the filter property.
     *
     * @return Filter
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Sets the filter property.
     *
     * @param filter Filter
     */
    public void setFilter(Filter filter) {
        // Null is accepted here, but isReadyToCallExecute then refuses to run.
        this.filter = filter;
    }

    /**
     * Returns the identity source GUID if it has been set.
     * @return String identity source GUID.
     */
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    /**
     * Sets identity source GUID.
     * @param guid Identity source guid.
     */
    public void setIdentitySourceGuid(String guid) {
        // Any non-null value switches performExecute to the two-GUID search.
        this.identitySourceGuid = guid;
    }
}
