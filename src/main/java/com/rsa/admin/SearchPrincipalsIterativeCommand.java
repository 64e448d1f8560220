package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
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
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * Command to perform an iterative/paged search of principals in the Identity 
 * Infrastructure
 */
public class SearchPrincipalsIterativeCommand extends TargetableCommand {
	/**
	 * Class serialization id
	 */
	private static final long serialVersionUID = -3236935682441382937L;

	/** The context id associated with this search. */
	private String searchContextId = null;
	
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
	 * If groupGuid is not null, then we are only searching for member
	 * principals of a particular group whose guid is groupGuid.
	 */
	private String groupGuid = null;
	
	/**
	 * List of principals returned by search method
	 */
	private PrincipalDTO[] principals = null;
	
	/**
	 * list of attribute DTO names that will appear in search results
	 */
	private String[] attributeMask = null;
	
	/**
	 * @see com.rsa.command.TargetableCommand#getTxOption()
	 */	
	protected byte getTxOption() {
		// Uses transaction option 2, the same as the group iterative search, while the non-paged
		// principal search uses 1.
		return 2;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#getCmdCategory()
	 */
	protected byte getCmdCategory() {
		return 66;
	}
	
	/**
	 * Performs the search according to the criteria set in the command.
	 *
	 * @throws CommandException problem performing the command
	 * @throws SystemException system error performing command
	 */
	public void execute() throws CommandException, SystemException {
		// Discards the previous page first, so getPrincipals() never returns results from an
		// earlier run.
		principals = null;
		super.execute();
	}
	
	/**
	 * Performs the search according to the criteria set in the command.
	 *
	 * @throws CommandException problem performing the command
	 * @throws SystemException system error performing command
	 */
	public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {
		principals = null;
		super.execute(cmdTarget);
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
	 */
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
		
		try {
			// A null context id starts a new paged search; keeping the generated id lets later
			// calls fetch the following pages.
			if(this.searchContextId == null) {
				this.searchContextId = UniqueIDGenerator.generate();
			}
			PrincipalAdministration princAdmin = null;
			princAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
		    
		    AuthenticatorAdministration authAdmin = null;
		    authAdmin = (AuthenticatorAdministration) ComponentUtils.getBean("AuthenticatorAdministration");
		    
		    Principal[] prins = new Principal[0]; 
		    // The member-principal search uses princAdmin here, where the non-paged command uses
		    // groupAdmin; it needs both domain and source GUIDs.
		    if(groupGuid != null){
		    	prins = princAdmin.searchMemberPrincipalsPaged(this.searchContextId,
		    								      GUID.parse(securityDomainGuid),
		    								      this.searchSubDomains, 
										          GUID.parse(identitySourceGuid),
									              GUID.parse(this.groupGuid), 
									              this.filter,
									              this.systemFilter,
									              this.limit,
									              this.attributeMask);
		    }else{
		    	if(this.onlyUnregistered){
		    		// As in the non-paged command, an unregistered search with a non-empty
		    		// systemFilter returns an empty page without searching.
		    		if(this.systemFilter.checkEmpty()){
			    		if (this.securityDomainGuid != null){
			    			prins = princAdmin.searchUnregisteredPaged(this.searchContextId,
			    										   GUID.parse(this.securityDomainGuid), 
			    							          this.searchSubDomains, 
			    											GUID.parse(identitySourceGuid),
						    	           				   filter,
					       						        this.limit,
			    										this.attributeMask);
			    		}else{
			    			prins = princAdmin.searchUnregisteredPaged(this.searchContextId,
							                                         GUID.parse(identitySourceGuid),
							                                        filter,
							                                        this.limit,
							                                        this.attributeMask);
			    		}
		    		}
		    	}else if(!this.onlyRegistered && this.systemFilter.checkEmpty()){
		    		if (this.securityDomainGuid != null){
		    			prins = princAdmin.searchPaged(this.searchContextId,
		    										   GUID.parse(this.securityDomainGuid), 
		    							          this.searchSubDomains, 
		    									  GUID.parse(identitySourceGuid),
					    	           				   filter,
				       						           this.limit,
								          this.attributeMask);
		    		}else{
		    			prins = princAdmin.searchPaged(this.searchContextId,
								                         GUID.parse(identitySourceGuid),
								                        filter,
								                        this.limit,
								                        this.attributeMask);
		    		}
		    	}else{
		    		if (this.securityDomainGuid != null){
		    			prins = princAdmin.searchRegisteredPaged(this.searchContextId,
		    										GUID.parse(this.securityDomainGuid), 
		    										this.searchSubDomains,
		    							            GUID.parse(identitySourceGuid),
					    	           				filter,
						                            systemFilter,
					       						    this.limit,
								                    this.attributeMask);
		    		}else{
		    			prins = princAdmin.searchRegisteredPaged(this.searchContextId,
		    									 GUID.parse(identitySourceGuid),
				    	           				   filter,
									               systemFilter,
				       						    this.limit,
						                        this.attributeMask);
		    		}
		    	}
		    }
        	
            // Get the list of authenticator types that could add attributes
            // to the principal in the API layer
            AuthenticatorDTO[] authenticators = null;        
            try{
		    	List<Authenticator> bizAuthList = authAdmin.getEnabledProxiedAuthenticators();
		    	// Convert domain object list to the respective DTO array
		    	authenticators = Converter.convert(bizAuthList);
            }catch(com.rsa.common.InsufficientPrivilegeException ipex){
            	// Without privilege to read authenticators, convert with none
            	authenticators = new AuthenticatorDTO[0];
            }
            
			//convert the system:pincipals to principalDTO[]
			this.principals = new PrincipalDTO[prins.length];
			
			for (int i=0; i<this.principals.length; i++){
				this.principals[i] = Converter.convert(prins[i], authenticators);
			}
        		        		
		}catch(com.rsa.common.InsufficientPrivilegeException ipex){
			throw new com.rsa.command.exception.InsufficientPrivilegeException(ipex);
		}catch(com.rsa.common.InvalidArgumentException e){
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		}catch (com.rsa.common.DataNotFoundException dex){
			throw new com.rsa.command.exception.DataNotFoundException(dex);
		}catch (GUID.UnknownGUIDTypeException uex){
			throw new com.rsa.command.exception.InvalidArgumentException(uex.getMessage(),
					"INVALID_GUID");
		}catch(com.rsa.common.IterativeSearchException ise) {
			throw new IterativeSearchException(ise);
		}
	}
	
	/**
	 * Determines if the TargetableCommand is ready to call execute()
	 * 
	 * @return boolean indicating if execute can be called successfully
	 */
	protected boolean isReadyToCallExecute() {
		// identitySourceGuid is always required here, unlike the non-paged command, because every
		// branch parses it; securityDomainGuid stays optional.
		if ( (limit <= 0) || (filter == null) || identitySourceGuid == null){	
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Copies the results of the executed command to this command
	 */
	protected void copyResult(TargetableCommand cmd) {
		SearchPrincipalsIterativeCommand search = (SearchPrincipalsIterativeCommand)cmd;
		this.principals = search.principals;
		// The context id is returned to the caller so the next call can continue the same paged
		// search.
		this.searchContextId = search.searchContextId;
	}
	
	/**
	 * Clears the filter, limit, reset, and resets the principals
	 */
	public void reset() {
		// groupGuid, attributeMask and the onlyRegistered/onlyUnregistered flags are not reset and
		// carry over to the next search.
		this.searchContextId = null;
		this.filter = Filter.empty();
		this.systemFilter = Filter.empty();
		this.limit = 0;
		this.principals = null;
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
		return this.searchContextId;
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
	 * Method to set if only registered proxied identity source
	 * principals should be searched
	 */
	public final void setOnlyRegistered(boolean anOnlyRegistered){
		this.onlyRegistered = anOnlyRegistered;
	}
	
	/**
	 * Method to set if only unregistered proxied identity source
	 * principals should be searched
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
	 * @return PrincipalDTO[] Returns the principal DTOs.
	 */
	public PrincipalDTO[] getPrincipals() {
		return this.principals;
	}
	
	/**
	 * @return Returns the identitySource.
	 */
	@NullValidator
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
		return this.limit;
	}
	
	/**
	 * Method to get if only registered proxied identity source
	 * principals should be searched
	 */
	public final boolean isOnlyRegistered(){
		return this.onlyRegistered;
	}
	
	/**
	 * Method to get if only unregistered proxied identity source
	 * principals should be searched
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
	 * Return the list of attributes to populate the principal DTO with for 
	 * the given search
	 */
	public String[] getAttributeMask() {
		return this.attributeMask;
	}
	
	/**
	 * Set the list of attributes to populate the principal DTO with for the 
	 * given search
	 */
	public void setAttributeMask(String[] attributeMask) {
		this.attributeMask = attributeMask;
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
}
