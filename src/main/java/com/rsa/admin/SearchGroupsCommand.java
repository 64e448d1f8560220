package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.LDAPDataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Performs a group search with specified filter.
 * 
 */
public class SearchGroupsCommand extends TargetableCommand {

    private static final long serialVersionUID = -4966712280673109618L;

    private String securityDomainGuid = null;
    private String identitySourceGuid = null;
    private Filter filter = Filter.empty();
    /**
     * A limit of 0 fails isReadyToCallExecute until setLimit is given a value of at least 1.
     */
    private int limit = 0;
    private GroupDTO[] groups = null;
    /**
     * The system filter is passed to the backend together with filter, whichever of the two
     * searches runs.
     */
    private Filter systemFilter = Filter.empty();
    /**
     * The default is true, and reset restores true.
     */
    private boolean searchSubDomains = true;
    /**
     * Null means all groups are searched. A value makes the search cover the member groups of that
     * group instead.
     */
    private String groupGuid = null;

    /**
     * Returns the transaction option.
     *
     * @return byte transaction option.
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /**
     * Returns the command category.
     *
     * @return byte return command category.
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Executes command.
     *
     * @throws InsufficientPrivilegeException insufficient privilege.
     * @throws InvalidArgumentException invalid argument.
     * @throws DataNotFoundException data not found exception.
     * @throws CommandException command exception.
     * @throws SystemException system exception.
     */
    @Override
    public void execute()
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException,
            SystemException {
        super.execute();
    }

    /**
     * Executes command.
     *
     * @param cmdTarget command target
     * @throws InsufficientPrivilegeException insufficient privilege.
     * @throws InvalidArgumentException invalid argument.
     * @throws DataNotFoundException data not found exception.
     * @throws CommandException command exception.
     * @throws SystemException system exception.
     */
    @Override
    public void execute(CommandTarget cmdTarget)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, CommandException,
            SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Searches the groups and stores them, at most limit entries.
     *
     * @throws InsufficientPrivilegeException insufficient privilege.
     * @throws InvalidArgumentException invalid argument.
     * @throws DataNotFoundException data not found exception.
     * @throws InvalidConfigurationException invalid configuration.
     */
    @Override
    protected void performExecute()
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidConfigurationException {
        // A missing identity source fails with its own message key before any lookup, instead of
        // only failing the ready check.
        if (identitySourceGuid == null) {
            throw new InvalidArgumentException(
                    "SearchGroupsCommand requires IdentitySource guid",
                    "SEARCH_MISSING_IDENTITY_SOURCE");
        }
        try {
            GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean(
                    "GroupAdministration");
            // The identity source is parsed first, so a bad identity source GUID reports
            // INVALID_GUID before the security domain is looked at.
            GUID identSrcKey = GUID.parse(identitySourceGuid);
            // Both branches below assign this, so the null start value is never read.
            Group[] memberGroups = (Group[]) null;
            // The security domain GUID is not checked by isReadyToCallExecute, so a null here
            // reaches GUID.parse.
            GUID sdKey = GUID.parse(securityDomainGuid);
            // With a group GUID set the search returns the member groups of that group; with null
            // it searches all groups.
            if (groupGuid != null) {
                // groupGuid is parsed inside the call, so a bad group GUID also ends in
                // INVALID_GUID.
                memberGroups = groupAdmin.searchMemberGroups(sdKey,
                        searchSubDomains, identSrcKey,
                        GUID.parse(groupGuid),
                        filter, systemFilter,
                        limit);
            } else {
                memberGroups = groupAdmin.search(sdKey,
                        searchSubDomains, identSrcKey,
                        filter, systemFilter,
                        limit);
            }
            // The result is cut to at most limit entries even if the backend returns more; e.g. 12
            // groups with limit 10 keeps the first 10, 7 with limit 10 keeps all 7.
            if (memberGroups.length < limit) {
                groups = new GroupDTO[memberGroups.length];
            } else {
                groups = new GroupDTO[limit];
            }
            // Entries are converted in the order the backend returned them, so the kept entries
            // are the first ones.
            for (int i = 0; i < groups.length; i++) {
                groups[i] = Converter.convert(memberGroups[i]);
            }
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException dex) {
            throw new DataNotFoundException(dex);
        } catch (GUID.UnknownGUIDTypeException uex) {
            // Unlike the other catch clauses, the GUID message is passed on along with the
            // INVALID_GUID key.
            throw new InvalidArgumentException(uex.getMessage(),
                    "INVALID_GUID");
        } catch (LDAPDataNotFoundException ldnf) {
            // An LDAP lookup that finds nothing is reported as a configuration problem, keeping
            // the original message key and parameters.
            throw new InvalidConfigurationException(ldnf.getMessage(),
                    ldnf.getMessageKey(),
                    ldnf.getParameters());
        }
    }

    /**
     * Copy result.
     * 
     * @param tc targetable command.
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        // A command of another type fails this cast.
        SearchGroupsCommand search = (SearchGroupsCommand) tc;
        // Only the groups array is copied from the executed command; the search inputs stay as set
        // here.
        groups = search.groups;
    }

    /**
     * Gets the ready state for a command.
     *
     * @return boolean ready state.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // The security domain and group GUIDs are not checked here. The limit must be at least 1,
        // matching the range rule on getLimit.
        if (identitySourceGuid == null || limit <= 0 || filter == null) {
            return false;
        }
        return true;
    }

    /**
     * Resets parameters of a command.
     */
    @Override
    public void reset() {
        // groupGuid is not cleared here and keeps its value across reset, while systemFilter goes
        // back to empty and searchSubDomains goes back to its default of true.
        this.filter = Filter.empty();
        this.systemFilter = Filter.empty();
        this.limit = 0;
        this.groups = null;
        securityDomainGuid = null;
        identitySourceGuid = null;
        this.searchSubDomains = true;
    }

    /**
     * Returns limit.
     *
     * @return int limit.
     */
    @NumberRangeValidator(minimumValue = 1)
    public int getLimit() {
        return limit;
    }

    /**
     * Sets the limit property.
     *
     * @param aLimit limit.
     */
    public void setLimit(int aLimit) {
        // No range check is made here; a value below 1 fails only at the ready check.
        this.limit = aLimit;
    }

    /**
     * Returns GroupDTOs.
     *
     * @return GroupDTO[] array of GroupDTOs.
     */
    public GroupDTO[] getGroups() {
        return this.groups;
    }

    /**
     * Set the GroupDTOs property.
     *
     * @param aGroupDTOs array of GroupDTOs.
     */
    public void setGroups(GroupDTO[] aGroupDTOs) {
        this.groups = aGroupDTOs;
    }

    /**
     * Returns the identity source GUID.
     *
     * @return String identity source GUID
     */
    @GUIDValidator
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    /**
     * Set the identity source GUID property.
     *
     * @param aTypeGuid identity source GUID.
     */
    public void setIdentitySourceGuid(String aTypeGuid) {
        this.identitySourceGuid = aTypeGuid;
    }

    /**
     * Returns the security domain GUID.
     *
     * @return String security domain GUID
     */
    @GUIDValidator
    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    /**
     * Set the security domain GUID property.
     *
     * @param aTypeGuid security domain GUID.
     */
    public void setSecurityDomainGuid(String aTypeGuid) {
        this.securityDomainGuid = aTypeGuid;
    }

    /**
     * Returns filter.
     *
     * @return filter.
     */
    @NullValidator
    public Filter getFilter() {
        return filter;
    }

    /**
     * Sets the filter.
     *
     * @param aFilter filter.
     */
    public void setFilter(Filter aFilter) {
        // Null is accepted here, but isReadyToCallExecute then refuses to run.
        this.filter = aFilter;
    }

    /**
     * Sets the system filter.
     *
     * @param filter filter.
     */
    public void setSystemFilter(Filter filter) {
        // The ready check does not look at this, so a null value goes to the backend as given.
        systemFilter = filter;
    }

    /**
     * Returns the system filter.
     *
     * @return Filter filter
     */
    public Filter getSystemFilter() {
        return systemFilter;
    }

    /**
     * Returns search sub-domains flag.
     *
     * @return boolean search sub-domains flag
     */
    public boolean isSearchSubDomains() {
        return searchSubDomains;
    }

    /**
     * Sets search sub-domains flag.
     *
     * @param searchSubDomains search sub-domains flag
     */
    public void setSearchSubDomains(boolean searchSubDomains) {
        // The default is true, and reset restores true.
        this.searchSubDomains = searchSubDomains;
    }

    /**
     * Returns the GUID for the group to search.
     *
     * @return String group GUID
     */
    @GUIDValidator
    public String getGroupGuid() {
        return groupGuid;
    }

    /**
     * Sets the GUID for the group to search. Leave null to search
     * for all groups.
     *
     * @param aTypeGuid group GUID.
     */
    public void setGroupGuid(String aTypeGuid) {
        this.groupGuid = aTypeGuid;
    }
}
