package com.rsa.admin;

import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Runs a single, bounded group search in one identity source and holds the converted results.
 */
public class SearchGroupsCommand extends TargetableCommand {
	@Override
	protected byte getTxOption() {
		return 0;
	}
	
	@Override
	protected byte getCmdCategory() {
		return 66; 
	}

	private String securityDomainGuid = null;
	private String identitySourceGuid = null;
	private Filter filter = Filter.empty();
	private int limit = 0;
	private GroupDTO[] groups = null;
	private static final long serialVersionUID = -4966712280673109618L;
	private Filter systemFilter = Filter.empty();
	private boolean searchSubDomains = true;
	private String groupGuid = null;

	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	@Override
	public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
			CommandException, SystemException {
		super.execute();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	@Override
	public void execute(CommandTarget commandTarget) throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException, CommandException, SystemException {
		super.execute(commandTarget);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException {
		// Only the identity source is checked here; a null security domain or group GUID goes
		// straight to GUID.parse.
		if (null == identitySourceGuid) {
			throw new InvalidArgumentException("SearchGroupsCommand requires IdentitySource guid",
					"SEARCH_MISSING_IDENTITY_SOURCE"); //$NON-NLS-1$
		}
		try {
			GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
			GUID identitySourceId = GUID.parse(identitySourceGuid);
			// Unlike the iterative command, securityDomainGuid is not required by
			// isReadyToCallExecute, so a null value reaches this parse.
			GUID secDomId = GUID.parse(securityDomainGuid);
			Group[] groups = null;
			// A group GUID switches the search to the groups that belong to that group; otherwise
			// all groups matching the filters are searched.
			if( groupGuid != null ) {
				groups = groupAdmin.searchMemberGroups(secDomId, searchSubDomains, identitySourceId, GUID.parse(groupGuid), filter, systemFilter, limit);
			} else {
				groups = groupAdmin.search(secDomId, searchSubDomains, identitySourceId, filter, systemFilter, limit);
			}
			// The backend result is cut to at most limit entries; with 5 found and limit 3, only
			// the first 3 are converted. A limit of 0 or less gives an empty array, or a
			// NegativeArraySizeException when negative.
			if (groups.length < limit)
				this.groups = new GroupDTO[groups.length];
			else
				this.groups = new GroupDTO[limit];
			for (int i = 0; i < this.groups.length; i++) {
				this.groups[i] = Converter.convert(groups[i]);
			}
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID");
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand result) {
		// Only the result array is taken from the executed command; the search inputs of this
		// instance stay as set.
		groups = ( (SearchGroupsCommand) result).groups;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Requires an identity source, a positive limit and a non-null filter; the security domain
		// may be null here.
		return (null != identitySourceGuid && 0 < limit && filter != null);
	}

	/**
	 * Clears the inputs and result for reuse, but leaves systemFilter and groupGuid as they were.
	 */
	public void reset() {
		filter = Filter.empty();
		limit = 0;
		groups = null;
		securityDomainGuid = null;
		identitySourceGuid = null;
		searchSubDomains = true;
	}
	/**
	 * @return limit
	 */
	@NumberRangeValidator(minimumValue = 1)
	public int getLimit() {
		return limit;
	}
	/**
	 * @param limit limit to set
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	/**
	 * @return groups
	 */
	public GroupDTO[] getGroups() {
		return groups;
	}
	/**
	 * @param groups groups to set
	 */
	public void setGroups(GroupDTO[] groups) {
		this.groups = groups;
	}
	/**
	 * @return identity source guid
	 */
	@GUIDValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}
	/**
	 * @param identitySourceGuid identity source guid to set
	 */
	public void setIdentitySourceGuid(String identitySourceGuid) {
		this.identitySourceGuid = identitySourceGuid;
	}
	/**
	 * @return security domain guid
	 */
	@GUIDValidator
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}
	/**
	 * @param domainGuid security domain guid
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
