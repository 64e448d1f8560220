package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.admin.ondemandmgt.converter.Converter;
import com.rsa.authmgr.admin.ondemandmgt.data.ListOnDemandUserDataDTO;
import com.rsa.authmgr.internal.admin.smsmgt.ListSMSUserData;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * This command is used to search for user records.
 *
 */
public final class SearchOnDemandUserDataCommand extends TargetableCommand {
    private static final long serialVersionUID = 7114026588403498145L;

    public static final String FILTER_BY_USER_ID = "LOGINUID"; // NOPMD
    public static final String FILTER_BY_FIRST_NAME = "FIRST_NAME"; // NOPMD
    public static final String FILTER_BY_LAST_NAME = "LAST_NAME"; // NOPMD
    public static final String FILTER_BY_SMS_DESTINATION = "SMS_DESTINATION"; // NOPMD
    public static final String FILTER_BY_SMTP_DESTINATION = "SMTP_DESTINATION"; // NOPMD


    private ListOnDemandUserDataDTO[] onDemandUserDTOs;
    /**
     * Starts as an empty filter rather than null, but a caller passing null through setFilter or
     * the constructor makes isReadyToCallExecute refuse the command.
     */
    private Filter filter = Filter.empty();
    /**
     * Zero is the reset state and is rejected by isReadyToCallExecute, so a caller must always set
     * a positive limit before the command can run.
     */
    private int limit = 0;
    private String securityDomainGuid;
    private String identitySourceGuid = null;
    private boolean includeEnabled = false;
    private boolean includeDisabled = false;
    private String searchScope;

    /**
     * The default constructor.
     */
    public SearchOnDemandUserDataCommand() {
    }

    /**
     * This constructor is used by the client to construct an instance of this command.
     *
     * @param filter
     *            the filter used
     * @param searchScope
     *            the search scope
     * @param searchBase
     *            guid of the realm or sub-realm
     * @param isGuid
     *            the identity source guid
     * @param limit
     *            the limit
     * @param includeEnabled
     *            a flag to indicate that enabled data needs to be got
     * @param includeDisabled
     *            a flag to indicate that disabled data needs to be got
     */
    public SearchOnDemandUserDataCommand(final Filter filter,
            final String searchScope,
            final String searchBase,
            final String isGuid,
            final int limit,
            final boolean includeEnabled,
            final boolean includeDisabled) {
        setFilter(filter);
        setSearchScope(searchScope);
        setSecurityDomainGuid(searchBase);
        setIdentitySourceGuid(isGuid);
        setLimit(limit);
        setIncludeEnabled(includeEnabled);
        setIncludeDisabled(includeDisabled);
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
    protected byte getTxOption() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Every search input must be present: a non-null filter, a positive limit, non-empty
        // domain, scope and identity source GUID strings, and at least one of the enabled or
        // disabled flags. With both flags false the search could match nothing, so the command is
        // refused.
        if (filter == null || limit <= 0 || StringUtils.isEmpty(securityDomainGuid)
                || StringUtils.isEmpty(searchScope) || StringUtils.isEmpty(identitySourceGuid)
                || (!includeEnabled && !includeDisabled)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute()
            throws InsufficientPrivilegeException,
                DataNotFoundException,
                InvalidArgumentException {
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(final TargetableCommand tc) {
        // The cast assumes the framework hands back a command of this same class; anything else
        // fails with ClassCastException.
        SearchOnDemandUserDataCommand search = (SearchOnDemandUserDataCommand) tc;
        // Only the result array is copied back to the caller's instance; the search inputs on this
        // instance stay as they were.
        this.onDemandUserDTOs = search.onDemandUserDTOs;
    }

    /**
     * Sets the list of User records found by this command.
     *
     * @param onDemandUserDTOs
     *            an array of {@link ListOnDemandUserDataDTO} objects
     */
    public void setOnDemandUserData(
            final ListOnDemandUserDataDTO[] onDemandUserDTOs) {
        this.onDemandUserDTOs = onDemandUserDTOs;
    }

    /**
     * Returns the list of User records found by this command.
     *
     * @return an array of {@link ListOnDemandUserDataDTO} objects
     */
    public ListOnDemandUserDataDTO[] getOnDemandUserData() {
        return this.onDemandUserDTOs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Restores the same defaults as the field initialisers, so a reused instance is not ready
        // to run until its inputs are set again.
        filter = Filter.empty();
        limit = 0;
        onDemandUserDTOs = null;
        securityDomainGuid = null;
        searchScope = null;
        identitySourceGuid = null;
        includeDisabled = false;
        includeEnabled = false;
    }

    /**
     * Sets the Filter to be used for the command.
     *
     * @param filter
     *            the Filter
     */
    public void setFilter(final Filter filter) {
        this.filter = filter;
    }

    /**
     * Returns the Filter of the command.
     *
     * @return the Filter
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Sets the limit of user records to return.
     *
     * @param limit
     *            the limit
     */
    public void setLimit(final int limit) {
        this.limit = limit;
    }

    /**
     * Returns the limit of user records to return.
     *
     * @return the limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Sets the scope of the search which can be subrealms or objects
     *
     * @param searchScope
     *            the search scope
     */
    public void setSearchScope(final String searchScope) {
        this.searchScope = searchScope;
    }

    /**
     * Returns the scope of the search which can be subrealms or objects.
     *
     * @return the search scope
     */
    public String getSearchScope() {
        return searchScope;
    }

    /**
     * Sets the SecurityDomainGuid in which the user records exist.
     *
     * @param searchBase
     *            the SecurityDomainGuid in which the user records exist
     */
    public void setSecurityDomainGuid(final String searchBase) {
        this.securityDomainGuid = searchBase;
    }

    /**
     * Returns the SecurityDomainGuid in which the user records exist.
     *
     * @return the SecurityDomainGuid in which the user records exist
     */
    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    /**
     * Returns the Identity Source Guid of this command.
     *
     * @return the Identity Source Guid
     */
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    /**
     * Sets the Identity Source Guid of this command.
     *
     * @param identitySource
     *            the Identity Source Guid
     */
    public void setIdentitySourceGuid(final String identitySource) {
        this.identitySourceGuid = identitySource;
    }

    /**
     * Returns whether command needs to check for disabled accounts.
     *
     * @return boolean
     */
    public boolean isIncludeDisabled() {
        return includeDisabled;
    }

    /**
     * Sets the includeDisabled flag to indicate whether command needs to check for disabled accounts.
     *
     * @param includeDisabled
     *            a boolean flag to indicate whether command needs to check for disabled accounts
     */
    public void setIncludeDisabled(final boolean includeDisabled) {
        this.includeDisabled = includeDisabled;
    }

    /**
     * Returns whether command needs to restrict search to enabled accounts.
     *
     * @return boolean
     */
    public boolean isIncludeEnabled() {
        return includeEnabled;
    }

    /**
     * Sets the includeEnabled flag to indicate whether command needs to restrict search to enabled accounts.
     *
     * @param includeEnabled
     *            a boolean flag to restrict search to enabled accounts
     */
    public void setIncludeEnabled(final boolean includeEnabled) {
        this.includeEnabled = includeEnabled;
    }

    /**
     * This class implements the business logic of the
     * {@link SearchOnDemandUserDataCommand}.
     **/
    private static final class Executive {
        /*
         * Don't allow instantiation.
         */
        protected Executive() {
        }

        /**
         * Executes the {@link SearchOnDemandUserDataCommand} data class and
         * sets the data to be returned to the caller.
         *
         * @param cmd
         *            the database persistence specific of the
         *            {@link SearchOnDemandUserDataCommand}
         * @throws InsufficientPrivilegeException
         *             raised when the user is not authorized to search for the
         *             user records
         * @throws DataNotFoundException
         *             raised when the data could not be found for any reason
         * @throws InvalidArgumentException
         *             raised when command parameters are not valid
         */
        public static void execute(
                final SearchOnDemandUserDataCommand cmd)
                throws InsufficientPrivilegeException,
                DataNotFoundException,
                InvalidArgumentException {
            try {
                SMSAuthenticatorAdministration admin = (SMSAuthenticatorAdministration) ComponentUtils
                        .getBean("SMSAuthenticatorAdministration");
                SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils.getBean(
                        "SecurityDomainAdministration");
                IdentitySourceAdministration isAdmin = (IdentitySourceAdministration) ComponentUtils
                        .getBean("IdentitySourceAdministration");

                // Both GUID strings are parsed before the search runs. A malformed value raises
                // UnknownGUIDTypeException, which is reported below as INVALID_GUID.
                ListSMSUserData[] results = admin.search(GUID.parse(cmd.getIdentitySourceGuid()),
                                                         GUID.parse(cmd.getSecurityDomainGuid()),
                                                         cmd.getSearchScope(),
                                                         cmd.getFilter(),
                                                         cmd.isIncludeEnabled(),
                                                         cmd.isIncludeDisabled(),
                                                         cmd.getLimit());


                // The array is sized to the result count, so an empty result gives an empty array,
                // not null.
                cmd.setOnDemandUserData(new ListOnDemandUserDataDTO[results.length]);
                for (int i = 0; i < results.length; i++) {
                    ListOnDemandUserDataDTO dto = Converter
                        .convertBizToCommand(results[i]);
                    // The DTO is stored before the names are filled in, so if a name lookup
                    // throws, the array is left holding DTOs without names and later slots stay
                    // null.
                    cmd.onDemandUserDTOs[i] = dto;
                    // The domain and identity source names are resolved per row from each result's
                    // own GUIDs, not from the command's inputs, because a scoped search can return
                    // users from sub-realms.
                    dto.setSecurityDomainName(sdAdmin.getSecurityDomainName(results[i].getSecurityDomainGuid()));
                    dto.setIdentitySourceName(isAdmin.trustedLookup(results[i].getIdentitySourceGuid()).getName());
                }
            } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                // The common-library exceptions are wrapped in their command-layer counterparts,
                // which are the only checked exceptions performExecute declares.
                throw new InsufficientPrivilegeException(privException);
            } catch (com.rsa.common.DataNotFoundException dataNFException) {
                throw new DataNotFoundException(dataNFException);
            } catch (com.rsa.common.InvalidArgumentException argException) {
                throw new InvalidArgumentException(argException);
            } catch (GUID.UnknownGUIDTypeException e) {
                // The GUID parse failure is not passed on as its cause; the caller sees only the
                // generic INVALID_GUID code.
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID"); // NOPMD
            }
        }
    }
}
