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
 * Command to perform an iterative/paged search of groups in the Identity
 * Infrastructure
 */
public class SearchGroupsIterativeCommand extends TargetableCommand {
	/**
	 * Class serialization id */
	private static final long serialVersionUID = 6562280864507760770L;
	
	/**
	 * The guid of the security domain to search in */
	private String securityDomainGuid = null;
	
	/**
	 * The guid of the identity source to search in */
	private String identitySourceGuid = null;

	/**
	 * Filter specification of the groups to search for
	 */
	private Filter filter = Filter.empty();

	/**
	 * Maximum number of groups to return from Search
	 */
	private int limit = 0;

	/**
	 * List of groups returned by search method
	 */
	private GroupDTO[] groups = null;
	
	/**
	 * Filter specification of the groups to search for based
	 * on system supported filter elements (in change logs)
	 */
	private Filter systemFilter = Filter.empty();

	/** 
	 * searchSubDomains indicates if the search is limited to the search domain
	 * or if it includes sub domains as well.
	 */
	private boolean searchSubDomains = true;

	/** 
	 * If groupGuid is not null, then we are only searching for member
	 * groups of a particular group whose guid is groupGuid.
	 */
	private String groupGuid = null;

	/** The context id associated with this search. */
	private String searchContextId = null;
	
	/**
	 * Returns transaction option 2, where the non-iterative principal search returns 1; the value
	 * is handed to TargetableCommand, which decides what it means.
	 */
	protected byte getTxOption() {
		return 2;
	}
	
	/**
	 * Category 66 is shared by all three search commands shown; its meaning is defined by
	 * TargetableCommand.
	 */
	protected byte getCmdCategory() {
		return 66;
	}
	
	/**
	 * Performs the search according to the criteria set in the command.
	 * 
	 * @throws InsufficientPrivilegeException Subject requesting search does
	 *         not have sufficient privilege
	 * @throws InvalidArgumentException invalid argument
	 * @throws DataNotFoundException a required data object was not found
	 * @throws InvalidSessionException invalid session
	 * @throws IterativeSearchException invalid search context identifier
	 * @throws CommandException problem constructing command
	 * @throws SystemException internal system error
	 */
	public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException, CommandException, SystemException {
		// Clears any page left from an earlier run before delegating, so a failed or skipped
		// execution cannot leave stale groups readable through getGroups().
		groups = null;
		super.execute();
	}
	
	/**
	 * Performs the search according to the criteria set in the command.
	 * 
	 * @throws InsufficientPrivilegeException Subject requesting search does not
	 *         have sufficient privilege
	 * @throws InvalidArgumentException invalid argument
	 * @throws DataNotFoundException a required data object was not found
	 * @throws InvalidSessionException invalid session
	 * @throws IterativeSearchException invalid search context identifier
	 * @throws CommandException problem constructing command
	 * @throws SystemException internal exception system has encountered
	 */
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException, CommandException, SystemException {
		// Same clearing as execute() for the targeted path, so both entry points start with groups
		// == null.
		groups = null;
		super.execute(cmdTarget);
	}
	
	/**
	 * Performs the search according to the criteria set in the command.
	 * 
	 * @throws InsufficientPrivilegeException Subject requesting search does
	 *         not have sufficient privilege
	 * @throws InvalidArgumentException invalid argument
	 * @throws DataNotFoundException a required data object was not found
	 * @throws IterativeSearchException invalid search context identifier
	 * @throws InvalidSessionException invalid session
	 */
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, IterativeSearchException, InvalidSessionException {
		try {
			// A null context id means the first page of a new search; a fresh id is generated and
			// kept, so later executions with the same id continue that search instead of starting
			// over.
			if(searchContextId == null) {
				searchContextId = UniqueIDGenerator.generate();
			}
			GroupAdministration groupAdmin = null;
			groupAdmin = (GroupAdministration)ComponentUtils.getBean("GroupAdministration");
			
			// Both GUIDs are parsed before either search call, so a malformed identity source or
			// security domain GUID fails as INVALID_GUID before any search work starts.
			GUID identSrcKey = GUID.parse(identitySourceGuid);
			GUID sdKey = GUID.parse(this.securityDomainGuid);
			
			Group[] memberGroups = new Group[0];
			
			// A non-null groupGuid limits results to member groups of that group; otherwise all
			// groups that match the filters within the domain and source are searched.
			if(groupGuid != null){
				memberGroups = groupAdmin.searchMemberGroupsPaged(searchContextId, 
																  sdKey,
																  searchSubDomains,
																  identSrcKey,
																  GUID.parse(this.groupGuid),
										                          this.filter,
										                          this.systemFilter,
										                          this.limit);
			}else{
				memberGroups = groupAdmin.searchPaged(searchContextId, 
													  sdKey,
													  searchSubDomains,
													  identSrcKey,
													  this.filter,
													  this.systemFilter,
													  this.limit);
			}
			
			
			// The DTO array always matches the page length; an empty page gives a zero-length
			// array, not null, so callers can tell "no results" from "not executed".
			this.groups = new GroupDTO[memberGroups.length];
			for (int i=0; i<this.groups.length; i++){
				this.groups[i] = Converter.convert(memberGroups[i]);
			}
			
		} catch (com.rsa.common.InsufficientPrivilegeException ipex){
			throw new com.rsa.command.exception.InsufficientPrivilegeException(ipex);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		} catch (com.rsa.common.DataNotFoundException dex){
			throw new com.rsa.command.exception.DataNotFoundException(dex);
		} catch (GUID.UnknownGUIDTypeException uex){
			throw new com.rsa.command.exception.InvalidArgumentException(uex.getMessage(),
					"INVALID_GUID");
		} catch (com.rsa.common.IterativeSearchException ise) {
			throw new IterativeSearchException(ise);
		}
	}
	
	/**
	 * Copies the results of the executed top command to this command
	 * 
	 * @param cmd the top executable command that has copied its results to the command
	 */
	protected void copyResult(TargetableCommand cmd) {
		// The cast assumes the executed command has this same class; any other type throws
		// ClassCastException.
		SearchGroupsIterativeCommand search = (SearchGroupsIterativeCommand)cmd;
		groups = search.groups;
		// The context id is copied back along with the page, so a context id generated on the
		// executing side reaches the caller and can be reused to fetch the next page.
		this.searchContextId = search.searchContextId;
	}
	
	/**
	 * Returns true if we are ready to execute
	 *
	 * @return boolean indicating whether we are ready to execute
	 */
	protected boolean isReadyToCallExecute() {
		boolean executeable = true;
		
		// Both GUIDs, a positive limit and a non-null filter are required; systemFilter and
		// groupGuid are optional.
		if ( (identitySourceGuid == null) || (securityDomainGuid == null)  || (limit <= 0) || (filter == null) ) {
			executeable = false;
		}
		
		return executeable;
	}
	
	/**
	 * Clears the filter, limit, reset, and resets the groups
	 */
	public void reset() {
		// Nulling the context id makes the next execution start a new search. groupGuid is not
		// cleared here, so a member-group search stays scoped to that group after reset.
		this.searchContextId = null;
		this.filter = Filter.empty();
		this.systemFilter = Filter.empty();
		this.limit = 0;
		this.groups = null;
		this.securityDomainGuid = null;
		this.identitySourceGuid = null;
		this.searchSubDomains = true;
	}
	
	/**
	 * Set the searchContextId for the search.
	 * @param searchContextId searchContextId identifies the search context
	 */
	public void setSearchContextId(String searchContextId) {
		this.searchContextId = searchContextId;
	}
	
	/**
	 * Get the searchContextId for the search.
	 * @return Returns the searchContextId.
	 */
	public String getSearchContextId() {
		return searchContextId;
	}
	
	/**
	 * @return Returns the limit.
	 */
	@NumberRangeValidator(minimumValue=1)
	public int getLimit() {
		return limit;
	}
	
	/**
	 * @param aLimit The limit to set.
	 */
	public void setLimit(int aLimit) {
		this.limit = aLimit;
	}
	
	/**
	 * @return Returns the groups.
	 */
	public GroupDTO[] getGroups() {
		return groups;
	}
	
	/**
	 * @param aGroupDTOs The groups to set.
	 */
	public void setGroups(GroupDTO[] aGroupDTOs) {
		this.groups = aGroupDTOs;
	}
	
	/**
	 * @return Returns the identity source GUID.
	 */
	@GUIDValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}

	/**
	 * Sets the identity source GUID
	 * @param aTypeGuid identity source GUID
	 */
	public void setIdentitySourceGuid(String aTypeGuid) {
		this.identitySourceGuid = aTypeGuid;
	}
	
	/**
	 * @return Returns this.securityDomainGuid
	 */
	@GUIDValidator
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	/**
	 * @param aTypeGuid security domain GUID.
	 */
	public void setSecurityDomainGuid(String aTypeGuid) {
		this.securityDomainGuid = aTypeGuid;
	}
	
	/**
	 * @return Returns the filter.
	 */
	@NullValidator
	public Filter getFilter() {
		return filter;
	}
	
	/**
	 * @param aFilter The filter to set.
	 */
	public void setFilter(Filter aFilter) {
		this.filter = aFilter;
	}
	
	/**
	 * Set the system filter expression to be used in the search.  This 
	 * will be a filter expression for the fields that are categorized
	 * as supported by the system instead of by the customer.
	 * 
	 * @param filter filter to use for search
	 */
	public void setSystemFilter(Filter filter) {
		this.systemFilter = filter;
	}
	
	/**
	 * Get the system filter expression to be used in the search.
	 * 
	 * @return filter that will be used for search.
	 */
	public Filter getSystemFilter() {
		return this.systemFilter;
	}
	
	/**
	 * Get the "search-sub-domains" flag.
	 * 
	 * @return searchSubDomains true indicates that we search in subdomains
	 */
	public boolean isSearchSubDomains() {
		return this.searchSubDomains;
	}
	
	/**
	 * @param searchSubDomains The searchSubDomains to set.
	 */
	public void setSearchSubDomains(boolean searchSubDomains) {
		this.searchSubDomains = searchSubDomains;
	}
	
	/**
	 * @return groupGuid groupGuid
	 */
	@GUIDValidator
	public String getGroupGuid() {
		return groupGuid;
	}

	/**
	 * @param aTypeGuid group GUID.
	 */
	public void setGroupGuid(String aTypeGuid) {
		this.groupGuid = aTypeGuid;
	}
}
