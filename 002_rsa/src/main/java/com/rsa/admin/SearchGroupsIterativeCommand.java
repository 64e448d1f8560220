package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.InvalidSessionException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.IterativeSearchException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command that searches groups by attribute and returns both a set of groups and a searchContextId that can be used to base
 * additional searches on.
 */
public class SearchGroupsIterativeCommand extends TargetableCommand {
    private static final long serialVersionUID = 6562280864507760770L;

    private String securityDomainGuid = null;
    private String identitySourceGuid = null;
    private Filter filter = Filter.empty();
    private int limit = 0;
    private GroupDTO[] groups = null;
    private Filter systemFilter = Filter.empty();
    private boolean searchSubDomains = true;
    private String groupGuid = null;
    private String searchContextId = null;

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @return byte
     */
    @Override
    protected byte getTxOption() {
        return 2;
    }

    /**
     * execute
     *
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InvalidSessionException
     * @throws IterativeSearchException
     * @throws CommandException
     * @throws SystemException
     * @see com.rsa.command.TargetableCommand#execute()
     */
    @Override
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException, CommandException, SystemException {
        // The previous page is cleared before running so a failed call never leaves stale groups
        // visible through getGroups.
        groups = null;
        super.execute();
    }

    /*
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget commandTarget) throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, InvalidSessionException, IterativeSearchException, CommandException, SystemException {
        // Same clearing as the no-argument execute, for the targeted call.
        groups = null;
        super.execute(commandTarget);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
                                DataNotFoundException, IterativeSearchException, InvalidSessionException {
        try {
            // if a searchContextId wasn't specified, generate a new one
            if (searchContextId == null) {
                // The generated id is kept in the field and returned to the caller through
                // copyResult, so the next call can resume.
                searchContextId = UniqueIDGenerator.generate();
            }

            GroupAdministration groupAdmin =
                    (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
            GUID identitySourceId = GUID.parse(identitySourceGuid);
            GUID secDomId = GUID.parse(securityDomainGuid);
            // Starts as an empty array, so a backend call that assigns nothing still yields zero
            // groups rather than null.
            Group[] groups = new Group[0];
            // With a group GUID the paging runs over member groups of that group, under the same
            // context id.
            if (groupGuid != null) {
                groups = groupAdmin.searchMemberGroupsPaged(searchContextId, secDomId, searchSubDomains,
                        identitySourceId, GUID.parse(groupGuid), filter, systemFilter, limit);
            } else {
                groups = groupAdmin.searchPaged(searchContextId, secDomId, searchSubDomains, identitySourceId, filter, systemFilter, limit);
            }

            // Unlike SearchGroupsCommand, the page is not trimmed to limit here; every group the
            // paged call returns is converted.
            this.groups = new GroupDTO[groups.length];
            for (int i=0; i < this.groups.length; i++) {
                this.groups[i] = Converter.convert(groups[i]);
            }

        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.IterativeSearchException e) {
            throw new IterativeSearchException(e);
        }
    }

    /*
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand result) {
        // Both the page and the search context id are copied back, since the caller needs the id
        // to request the next page.
        SearchGroupsIterativeCommand command = ((SearchGroupsIterativeCommand) result);
        groups = command.groups;
        searchContextId = command.searchContextId;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Both the identity source and the security domain must be set, along with a positive
        // limit and a non-null filter.
        return (identitySourceGuid != null && securityDomainGuid != null && limit > 0 && filter != null);
    }

    /**
     * Clearing searchContextId means the next execute starts a new search; groupGuid is left
     * untouched.
     */
    public void reset() {
        searchContextId = null;
        filter = Filter.empty();
        systemFilter = Filter.empty();
        limit = 0;
        groups = null;
        securityDomainGuid = null;
        identitySourceGuid = null;
        searchSubDomains = true;
    }

    /**
     * Set the searchContextId for this command. The searchContext Id is used to manage longer term searches.
     * @param id The searchContextId to set. May be null.
     */
    public void setSearchContextId(String id) {
        this.searchContextId = id;
    }

    /**
     * @return The searchContextId. May be null is no searchContextId has been set yet.
     */
    public String getSearchContextId() {
        return this.searchContextId;
    }
    
    /**
     * @return get limit
     */
    @NumberRangeValidator(minimumValue = 1)
    public int getLimit() {
        return limit;
    }

    /**
     * @param limitParam
     *           set limit
     */
    public void setLimit(int limitParam) {
        this.limit = limitParam;
    }

    /**
     * @return groups
     */
    public GroupDTO[] getGroups() {
        return groups;
    }

    /**
     * @param groupsParam
     *            set the groups
     */
    public void setGroups(GroupDTO[] groupsParam) {
        this.groups = groupsParam;
    }

    /**
     * @return get the identity source guid
     */
    @GUIDValidator
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    /**
     * @param identitySourceGuidParam
     *            set the identity source guid
     */
    public void setIdentitySourceGuid(String identitySourceGuidParam) {
        this.identitySourceGuid = identitySourceGuidParam;
    }

    /**
     * @return The security domain guid
     */
    @GUIDValidator
    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    /**
     * @param domainGuid
     *           Set the security domain guid
     */
    public void setSecurityDomainGuid(String domainGuid) {
        securityDomainGuid = domainGuid;
    }

    /**
     * Return the filter that will be used to control this search.
     * @return The filter to use to control this search.
     */
    @NullValidator
    public Filter getFilter() {
        return filter;
    }

    /**
     * Set the filter for this search. Allows a search to be refined through the use of standard attribute equivialence, comparison operations
     * and logical operations (AND, OR and NOT).
     * @param filterParam The filter to use to control this search.
     */
    public void setFilter(Filter filterParam) {
        filter = filterParam;
    }

    /**
     * @param systemFilterParam The systemFilterParam to set.
     */
    public void setSystemFilter(Filter systemFilterParam) {
        this.systemFilter = systemFilterParam;
    }

    /**
     * @return Returns the systemFilter.
     */
    public Filter getSystemFilter() {
        return systemFilter;
    }

    /**
     * Returns true if results should include groups from all subdomains of the specified domain.
     * @return Returns the searchSubDomains.
     */
    public boolean isSearchSubDomains() {
        return searchSubDomains;
    }

    /**
     * Set whether or not results should include groups from subdomains.
     * @param searchSubDomainsParam The searchSubDomains to set.
     */
    public void setSearchSubDomains(boolean searchSubDomainsParam) {
        searchSubDomains = searchSubDomainsParam;
    }

    public @GUIDValidator String getGroupGuid() {
        return groupGuid;
    }

    public void setGroupGuid(String groupGuid) {
        this.groupGuid = groupGuid;
    }
}
