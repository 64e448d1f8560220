package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTOBase;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AdminRoleBase;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;

/**
 * Searches for admin roles using specified filter.
 * 
 */
public class SearchAdminRolesCommand extends TargetableCommand {

    private static final long serialVersionUID = -6120799552369750359L;

    @Deprecated
    public static final String NAME_ATTRIBUTE = "NAME";

    @Deprecated
    public static final String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";

    @Deprecated
    public static final String DELEGATION_FLAG = "CAN_DELEGATE";

    @Deprecated
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";

    @Deprecated
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

    @Deprecated
    public static final String SECURITY_DOMAIN_SCOPE = "DOMAIN_SCOPE";

    @Deprecated
    public static final String IDENTITY_SOURCE_SCOPE = "IS_SCOPE";

    private int limit = 0;
    private AdminRoleDTOBase[] adminRoles = null;
    private Filter filter = Filter.empty();
    private String securityDomainGuid = null;
    private boolean alwaysIncludeSA = false;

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
    public void execute() throws InvalidArgumentException, CommandException,
            SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, CommandException,
            SystemException {
        super.execute(cmdTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws InvalidArgumentException {
        Executive.performExecute(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        SearchAdminRolesCommand search = (SearchAdminRolesCommand) tc;
        // Only the result array is taken from the executed copy; the search inputs stay as set on
        // this instance.
        adminRoles = search.adminRoles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        this.filter = Filter.empty();
        this.adminRoles = null;
        // alwaysIncludeSA is not cleared here and keeps its value across reset.
        securityDomainGuid = null;
        this.limit = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // The search needs a security domain, a positive limit and a non-null filter; a limit of
        // 0, the value after construction or reset, leaves the command not ready.
        if (securityDomainGuid == null || limit <= 0 || filter == null) {
            return false;
        }
        return true;
    }

    /**
     * Sets the filter.
     * 
     * @param filter
     *            filter specified
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Returns filter.
     * 
     * @return filter
     */
    @NullValidator
    public Filter getFilter() {
        return filter;
    }

    /**
     * Sets the limit property.
     * 
     * @param limit
     *            value to set limit
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Returns limit.
     * 
     * @return limit
     */
    @NumberRangeValidator(minimumValue = 1)
    public int getLimit() {
        return limit;
    }

    /**
     * Returns adminRoles.
     * 
     * @return adminRoles
     */
    public AdminRoleDTOBase[] getAdminRoles() {
        return this.adminRoles;
    }

    /**
     * Set the roles.
     * 
     * @param roles
     *            roles.
     */
    public void setAdminRoles(AdminRoleDTOBase[] roles) {
        this.adminRoles = roles;
    }

    /**
     * Returns the ID of the security domain being applied to this action.
     * 
     * @return the ID of the security domain
     */
    @GUIDValidator
    public String getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    /**
     * Sets the security domain ID to work with this action.
     * 
     * @param domain
     *            the security domain ID
     */
    public void setSecurityDomainGuid(String domain) {
        this.securityDomainGuid = domain;
    }

    /**
     * Returns whether or not to always include SA role
     * 
     * @return the alwaysIncludeSA boolean
     */
    @Deprecated
    public boolean isAlwaysIncludeSA() {
        return this.alwaysIncludeSA;
    }

    /**
     * Sets whether or not to always include SA role
     * 
     * @param alwaysIncludeSA
     *            the alwaysIncludeSA boolean
     */
    @Deprecated
    public void setAlwaysIncludeSA(boolean alwaysIncludeSA) {
        this.alwaysIncludeSA = alwaysIncludeSA;
    }

    /**
     * Implements the actual functionality of the command. The performExecute
     * method should be called from the enclosing command.
     */
    private static final class Executive {

        public static void performExecute(SearchAdminRolesCommand searchCmd) throws InvalidArgumentException {

            try {
                AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
                SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
                AdminRoleBase[] roles = roleAdmin.lwSearch(
                        GUID.parse(searchCmd.getSecurityDomainGuid()),
                        searchCmd.getFilter(),
                        searchCmd.getLimit());

                // An empty search result stores an empty array rather than null, so callers can
                // tell "searched, nothing found" from "not run".
                if (roles.length == 0) {
                    searchCmd.setAdminRoles(new AdminRoleDTOBase[0]);
                } else {

                    ArrayList<AdminRoleDTOBase> result = new ArrayList<AdminRoleDTOBase>(roles.length);
                    // Roles are walked from last to first, so the stored array holds the surviving
                    // roles in reverse of the order lwSearch returned them.
                    for (int i = roles.length - 1; i >= 0; --i) {
                        try {
                            // A DataNotFoundException from converting or from the name lookup
                            // drops only that role, so the result can be shorter than
                            // roles.length; e.g. 5 found with 1 missing gives 4.
                            AdminRoleDTOBase object = Converter.convert(roles[i]);
                            // A role with no security domain, or one whose domain has a null id,
                            // gets a null domain name instead of a lookup.
                            object.setSecurityDomainName(
                                    (roles[i].getSecurityDomain() == null
                                    || roles[i].getSecurityDomain().getId() == null) ? null : sdAdmin.getSecurityDomainName(roles[i].getSecurityDomain()));
                            result.add(object);
                        } catch (DataNotFoundException e) {
                            // Roles that can no longer be found are skipped.
                        }
                    }
                    searchCmd.setAdminRoles(
                            result.toArray(new AdminRoleDTOBase[0]));
                }

            } catch (GUID.UnknownGUIDTypeException ugte) {
                // A security domain GUID that GUID.parse cannot read is reported as an invalid
                // argument with key INVALID_GUID.
                throw new InvalidArgumentException(
                        ugte.getMessage(),
                        "INVALID_GUID");
            }
        }
    }
}
