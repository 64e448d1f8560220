package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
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
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * Command to perform a search of the principals in the Identity Sources
 */
public class SearchPrincipalsCommand extends TargetableCommand {
	/**
	 * Class serialization id
	 */
	private static final long serialVersionUID = 8437568419765212992L;
	
	/**
	 * The guid of the security domain to search in
	 */
	private String securityDomainGuid = null;
	
	/**
	 * The guid of the identity source to search in
	 */
	private String identitySourceGuid = null;
	
	/**
	 * Filter specification of the principals to search for
	 */
	private Filter filter = Filter.empty();
	
	/**
	 * Filter specification of the principals to search for based
	 * on system supported filter elements (in change logs)
	 */
	private Filter systemFilter = Filter.empty();
	
	/**
	 * Specifies a list of principals to search for
	 */
	private String[] onlyPrincipals = null;
	
	/**
	 * Specifies if only registered proxied identity source principals should be searched
	 */
	private boolean onlyRegistered = false;
	
	/**
	 * Specifies if only unregistered proxied identity source principals should be searched
	 */
	private boolean onlyUnregistered = false;
	
	/** 
	 * searchSubDomains indicates if the search is limited to the search domain
	 * or if it includes sub domains as well.
	 */
	private boolean searchSubDomains = true;
	
	/**
	 * Maximum number of principals to return from Search
	 */
	private int limit = 0;
	
	/**
	 * The guids of extended attributes to return
	 */
	private String[] extendedAttributeGuids = null;
	
	/**
	 * List of principals returned by search method
	 */
	private PrincipalDTO[] principals = null;
	
	/** 
	 * If groupGuid is not null, then we are only searching for member
	 * principals of a particular group whose guid is groupGuid.
	 */
	private String groupGuid = null;
	
	/* attribute names to filter the response DTOs */
	private String[] attributeMask = null;
	
    
	/**
	 * Returns transaction option 1, unlike the value 2 used by the paged search commands;
	 * TargetableCommand decides what the value means.
	 */
	protected byte getTxOption() {
		return 1;
	}
	
	protected byte getCmdCategory() {
		return 66;
	}
	
	/**
	 * Performs the search according to the criteria set in the command.
	 * 
	 * @throws InsufficientPrivilegeException subject requesting search does not have sufficient privilege
	 * @throws InvalidArgumentException invalid argument
	 * @throws DataNotFoundException a required data object was not found
	 * @throws InvalidConfigurationException problem with configuration of the Identity Source
	 * @throws CommandException problem constructing a command or handling command results
	 * @throws SystemException internal exception system has encountered
	 */
	public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidConfigurationException, CommandException, SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidConfigurationException, CommandException, SystemException {
		super.execute(cmdTarget);
	}
	
	/**
	 * Performs the search according to the criteria set in the command.
	 * 
	 * @throws CommandException problem constructing a command or handling results
	 * @throws SystemException internal system error
	 */
	protected void performExecute() throws CommandException, SystemException {
		try {
			PrincipalAdministration princAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
			GroupAdministration groupAdmin = (GroupAdministration)ComponentUtils.getBean("GroupAdministration");
			AuthenticatorAdministration authAdmin = (AuthenticatorAdministration) ComponentUtils.getBean("AuthenticatorAdministration");
		    Principal[] prins = new Principal[0]; 
		    // A group search takes priority: when groupGuid is set, onlyRegistered,
		    // onlyUnregistered and onlyPrincipals are ignored, and securityDomainGuid and
		    // identitySourceGuid must both parse.
		    if(groupGuid != null){
		    	prins = groupAdmin.searchMemberPrincipals(GUID.parse(securityDomainGuid), 
    									      this.searchSubDomains, 
    									      GUID.parse(identitySourceGuid),
    									      GUID.parse(groupGuid), 
    									      this.filter,
    									      this.systemFilter,
    									      this.limit,
									          this.attributeMask);
		    }else{
		    	// onlyUnregistered is checked before onlyRegistered, so it wins if both are set.
		    	if(onlyUnregistered){
		    		// An unregistered search with a non-empty systemFilter makes no call at all,
		    		// so prins stays empty and the result is a zero-length array.
		    		if(systemFilter.checkEmpty()){
		    			if (this.securityDomainGuid != null){
		    				prins = princAdmin.searchUnregistered(GUID.parse(this.securityDomainGuid), 
		    											searchSubDomains,
		    											GUID.parse(identitySourceGuid),
						    	           				filter,
					       						        limit,
								                        attributeMask);
		    			}else{
		    				prins = princAdmin.searchUnregistered(GUID.parse(identitySourceGuid),
							                                      filter,
							                                      limit,
								                                  attributeMask);
		    			}
		    		}
		    	}else if(onlyRegistered || onlyPrincipals != null || !systemFilter.checkEmpty()){
		    		if (this.securityDomainGuid != null){
		    			// Only this overload tolerates a null identitySourceGuid, passing null
		    			// through. This matches isReadyToCallExecute, which allows a missing
		    			// identity source when onlyRegistered is set.
		    			if (onlyPrincipals != null) {
		    				prins = princAdmin.searchRegistered(GUID.parse(this.securityDomainGuid),
		    											this.searchSubDomains,
		    											identitySourceGuid != null ? GUID.parse(identitySourceGuid) : null,
					    	           				    filter,
		    											systemFilter,
					       						        GUID.toGuidArray(this.onlyPrincipals),
					       						        limit,
								                        attributeMask);
		    			} else {
		    				prins = princAdmin.searchRegistered(GUID.parse(this.securityDomainGuid),
		    											this.searchSubDomains,
		    											GUID.parse(identitySourceGuid),
					    	           				    filter,
		    											systemFilter,
					       						        limit,
								                        attributeMask);
		    			}
		    		} else {
		    			// When securityDomainGuid is null, the search is scoped to the identity
		    			// source alone, and searchSubDomains is not used.
		    			if (this.onlyPrincipals != null) {
		    				prins = princAdmin.searchRegistered(GUID.parse(this.identitySourceGuid),
						    	           				    filter,
		    											systemFilter,
					       						        GUID.toGuidArray(this.onlyPrincipals),
					       						        limit,
								                        attributeMask);
		    			} else {
		    				prins = princAdmin.searchRegistered(GUID.parse(this.identitySourceGuid),
						    	           				    filter,
		    											systemFilter,
					       						        limit,
								                        attributeMask);
		    			}
		    		}
		    	}else{
		    		// This is the plain search path; systemFilter is known to be empty here and is
		    		// not passed on.
		    		if (this.securityDomainGuid != null){
		    			prins = princAdmin.search(GUID.parse(this.securityDomainGuid), 
		    								  this.searchSubDomains, 
		    								  GUID.parse(identitySourceGuid),
	    	           				          filter,
       						                  limit,
					                          attributeMask);
		    		}else{
		    			prins = princAdmin.search(GUID.parse(identitySourceGuid),
						                          filter,
						                          limit,
							                      attributeMask);
		    		}
		    	}
		    }
            
            // Get the list of authenticator types that could add attributes
            // to the principal in the API layer
            AuthenticatorDTO[] authenticators = null;        
            // Authenticators are loaded after the search, so each principal DTO can carry
            // attributes added by enabled proxied authenticators.
            try{
		    	List<Authenticator> bizAuthList = authAdmin.getEnabledProxiedAuthenticators();
		    	// Convert domain object list to the respective DTO array
		    	authenticators = Converter.convert(bizAuthList);
            }catch(com.rsa.common.InsufficientPrivilegeException ipex){
            	// Without privilege to read authenticators, convert with none
            	authenticators = new AuthenticatorDTO[0];
            }
            
			// The array is sized to match the results, so an empty search yields a zero-length
			// array.
			this.principals = new PrincipalDTO[prins.length];
			
			for (int i=0; i<this.principals.length; i++){
				this.principals[i] = Converter.convert(prins[i],authenticators);
			}
		} catch (com.rsa.common.InsufficientPrivilegeException ipex){
			throw new com.rsa.command.exception.InsufficientPrivilegeException(ipex);
		} catch (GUID.UnknownGUIDTypeException uex){
			throw new com.rsa.command.exception.InvalidArgumentException(uex.getMessage(),
					"INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException uex) {
			throw new com.rsa.command.exception.InvalidArgumentException(uex);
		} catch (com.rsa.common.DataNotFoundException dex) {
			throw new com.rsa.command.exception.DataNotFoundException(dex);
		} catch (LDAPDataNotFoundException ldnf) {
			throw new InvalidConfigurationException(ldnf.getMessage(),ldnf.getMessageKey(),ldnf.getParameters());
		}
	}
	
	/**
	 * Copies the results of the executed top command to this command
	 * 
	 * @param cmd the top executable command that has copied its results to the command
	 */
	protected void copyResult(TargetableCommand cmd) {
		// Only principals are copied back; this command has no search context to carry.
		SearchPrincipalsCommand search = (SearchPrincipalsCommand)cmd;
		this.principals = search.principals;
	}
	
	/**
	 * Returns true if we are ready to execute
	 *
	 * @return boolean indicating whether we are ready to execute
	 */
	protected boolean isReadyToCallExecute() {
		boolean executeable = true;
		
		// identitySourceGuid may be null only when onlyRegistered is true; every other path parses
		// it and would fail on null.
		if ( (limit <= 0) || (filter == null) || ((identitySourceGuid == null) && (!onlyRegistered)) ) {
			executeable = false;
		}
		
		return executeable;
	}
	
	/**
	 * Clears the filter, limit, reset, and resets the principals
	 */
	public void reset() {
		// onlyPrincipals, onlyRegistered, onlyUnregistered, groupGuid, attributeMask and
		// extendedAttributeGuids survive reset, and keep steering the next search.
		this.filter = Filter.empty();
		this.systemFilter = Filter.empty();
		this.limit = 0;
		this.principals = null;
		this.securityDomainGuid = null;
		this.identitySourceGuid = null;
		this.searchSubDomains = true;
	}
	
	/**
	 * Set the filter expression to be used in the search.
	 * 
	 * @param filter filter to use for search
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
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
	 * Method to set the principals to search only for
	 */
	public final void setOnlyPrincipals(String[] anOnlyPrincipals){
		this.onlyPrincipals = anOnlyPrincipals;
	}
	
	/**
	 * Method to set if only registered principals should be searched
	 */
	public final void setOnlyRegistered(boolean anOnlyRegistered){
		this.onlyRegistered = anOnlyRegistered;
	}
	
	/**
	 * Method to set if only unregistered principals should be searched
	 */
	public final void setOnlyUnregistered(boolean anOnlyUnregistered){
		this.onlyUnregistered = anOnlyUnregistered;
	}
	
	/**
	 * @param limit The limit to set.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
    
    /**
     * Set the list of attribute names to return being returned by search.
     * @param attributeMask
     */
	public void setAttributeMask(String[] attributeMask) {
		this.attributeMask = attributeMask;
	}
	
	/**
	 * @return PrincipalDTO[] Returns the principal DTOs.
	 */
	public PrincipalDTO[] getPrincipals() {
		return this.principals;
	}
	
	/**
	 * @return String Returns the identitySource.
	 */
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}
	
	/**
	 * Sets identitySource.
	 * @param identitySource identity source OID.
	 */
	public void setIdentitySourceGuid(String identitySource) {
		this.identitySourceGuid = identitySource;
	}
	
	/**
	 * @return String Returns securityDomainOID.
	 */
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}
	
	/**
	 * Sets the security domain.
	 * @param pSecurityDomain securityDomainOID
	 */
	public void setSecurityDomainGuid(String pSecurityDomain) {
		this.securityDomainGuid = pSecurityDomain;
	}
	
	/**
	 * Sets principals.
	 * @param principalDTOs principals.
	 */
	public void setPrincipals(PrincipalDTO[] principalDTOs) {
		this.principals = principalDTOs;
	}
	
	/**
	 * @return Returns the filter.
	 */
	@NullValidator
	public Filter getFilter() {
		return filter;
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
	 * @return Returns the limit.
	 */
	@NumberRangeValidator(minimumValue=1)
	public int getLimit() {
		return limit;
	}
	
	/**
	 * Method to get the principals to search only for
	 */
	public final String[] getOnlyPrincipals(){
		return this.onlyPrincipals;
	}
	
	/**
	 * Method to get if only registered principals should be searched
	 */
	public final boolean isOnlyRegistered(){
		return this.onlyRegistered;
	}
	
	/**
	 * Method to get if only unregistered principals should be searched
	 */
	public final boolean isOnlyUnregistered(){
		return this.onlyUnregistered;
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
	 * Gets the extended attribute guids to return
	 */
	public String[] getExtendedAttributeGuids(){
		return extendedAttributeGuids;
	}
	
	/**
	 * Sets the extended attribute guids to return
	 */
	public void setExtendedAttributeGuids(String[] pExtendedAttributeGuids){
		this.extendedAttributeGuids = pExtendedAttributeGuids;
	}
	
	/**
	 * @return groupGuid groupGuid
	 */
	public String getGroupGuid() {
		return groupGuid;
	}

	/**
	 * @param aTypeGuid group GUID.
	 */
	public void setGroupGuid(String aTypeGuid) {
		this.groupGuid = aTypeGuid;
	}
	
	/*
	 *  Returns the attribute mask list
	 */
	public String[] getAttributeMask() {
		return attributeMask;
	}
}
