/*
 * Searches for principals according to the settings made through this command's setters, then
 * stores them as PrincipalDTO objects that getPrincipals returns. performExecute looks up the
 * principal, group and authenticator administration beans. It then chooses one search call from
 * the group, registration, principal-list, system-filter and security-domain settings. Each result
 * is converted together with the list of enabled proxied authenticators. Both execute overrides
 * only delegate to TargetableCommand, and copyResult takes the principals from another instance of
 * this command.
 */
package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

public class SearchPrincipalsCommand extends TargetableCommand {
    private static final long serialVersionUID = 8437568419765212992L;

    private String securityDomainGuid = null;
    private String identitySourceGuid = null;
    private Filter filter = Filter.empty();
    private Filter systemFilter = Filter.empty();
    /**
     * When non-null, this list is converted with GUID.toGuidArray to restrict a registered search,
     * and being set at all sends the search away from the plain search path.
     */
    private String[] onlyPrincipals = null;
    /**
     * Checked only after onlyUnregistered, so setting both flags runs the unregistered search.
     */
    private boolean onlyRegistered = false;
    private boolean onlyUnregistered = false;
    private boolean searchSubDomains = true;
    private int limit = 0;
    private String[] extendedAttributeGuids = null;
    private PrincipalDTO[] principals = null;
    private String groupGuid = null;
    /**
     * Passed unchanged to every search call as the fourth-from-last or last argument, whichever
     * branch runs.
     */
    private String[] attributeMask = null;

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws CommandException, SystemException {
        super.execute(target);
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
        try {
            PrincipalAdministration principalAdmin =
                    (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
            GroupAdministration groupAdmin =
                    (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
            AuthenticatorAdministration authnAdmin =
                    (AuthenticatorAdministration) ComponentUtils.getBean("AuthenticatorAdministration");
            // Starting with an empty array means a branch that assigns nothing still yields a
            // zero-length result rather than null.
            Principal[] principals = new Principal[0];
            // A group GUID takes precedence over every registration flag, principal list and
            // system filter, and always uses the security domain and identity source together.
            if (groupGuid != null) {
                principals = groupAdmin.searchMemberPrincipals(GUID.parse(securityDomainGuid), searchSubDomains, GUID.parse(identitySourceGuid),
                						                               GUID.parse(groupGuid), filter, systemFilter, limit, attributeMask);             
            } else {
	            if (onlyUnregistered) {
	                // Unregistered searches accept no system filter, so a non-empty systemFilter
	                // skips the search and leaves principals empty.
	                if (systemFilter.checkEmpty()) {
	                	// A security domain selects the domain-scoped overload, which also honours
	                	// searchSubDomains; without one the search covers only the identity
	                	// source.
	                	if( null != securityDomainGuid ) {
	                        principals = principalAdmin.searchUnregistered(GUID.parse(securityDomainGuid), searchSubDomains, 
                        						                           GUID.parse(identitySourceGuid), filter, limit, attributeMask);
	                	} else {
	                        principals = principalAdmin.searchUnregistered(GUID.parse(identitySourceGuid), filter, limit, attributeMask);
	                	}
	                }
	            } else if (!onlyRegistered && null == onlyPrincipals && systemFilter.checkEmpty()) {
	                if( null != securityDomainGuid ) {
	                    principals = principalAdmin.search(GUID.parse(securityDomainGuid), searchSubDomains, 
						                               GUID.parse(identitySourceGuid), filter, limit, attributeMask);
	                } else {
	                    principals = principalAdmin.search(GUID.parse(identitySourceGuid), filter, limit, attributeMask);
	                }
	            } else if( null != securityDomainGuid ) {
	                if( null != onlyPrincipals ) {
	                	// Only this call accepts a missing identity source, passing null, which
	                	// matches isReadyToCallExecute allowing a null identitySourceGuid when
	                	// onlyRegistered is set.
	                	principals = principalAdmin.searchRegistered(GUID.parse(securityDomainGuid), searchSubDomains, 
						                                             (identitySourceGuid != null ? GUID.parse(identitySourceGuid) : null), 
						                                             filter, systemFilter, GUID.toGuidArray(onlyPrincipals), limit, attributeMask);
	                } else {
	                	principals = principalAdmin.searchRegistered(GUID.parse(securityDomainGuid), searchSubDomains, 
						                                             GUID.parse(identitySourceGuid), filter, systemFilter, limit, attributeMask);
	                }
	            } else { 
	            	if( null != onlyPrincipals ) {
	                    principals = principalAdmin.searchRegistered(GUID.parse(identitySourceGuid), filter, systemFilter,
															            GUID.toGuidArray(onlyPrincipals), limit, attributeMask);
	            	} else {
	                    principals = principalAdmin.searchRegistered(GUID.parse(identitySourceGuid), filter, systemFilter, limit, attributeMask);
	            	}
	             }
            }
            AuthenticatorDTO[] proxiedAuthenticators = null;
            // Lacking privilege to list authenticators is not fatal: the principals are still
            // converted, just against an empty authenticator list.
            try {
                proxiedAuthenticators = Converter.convert(authnAdmin.getEnabledProxiedAuthenticators());
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                proxiedAuthenticators = new AuthenticatorDTO[0];
            }

            // The DTO array has the same length as the search result, with one conversion per
            // principal in the same order.
            this.principals = new PrincipalDTO[principals.length];
            for (int i=0; i < principals.length; i++) {
                this.principals[i] = Converter.convert(principals[i], proxiedAuthenticators);
            }
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
    }

    @Override
    protected void copyResult(TargetableCommand result) {
        // Assigns the other command's array reference, so both commands refer to the same
        // PrincipalDTO array.
        principals = ((SearchPrincipalsCommand) result).principals;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // For example, with limit 10, a non-null filter and identitySourceGuid null, this is true
        // only if onlyRegistered is set; a limit of 0 always gives false.
        return (limit > 0 && filter != null && (identitySourceGuid != null || onlyRegistered));
    }
    
    /**
     * Leaves onlyPrincipals, onlyRegistered, onlyUnregistered, groupGuid, attributeMask and
     * extendedAttributeGuids unchanged, so these carry over into the next search.
     */
    public void reset() {
        filter = Filter.empty();
        systemFilter = Filter.empty();
        limit = 0;
        principals = null;
        securityDomainGuid = null;
        identitySourceGuid = null;
        searchSubDomains = true;
    }

    public void setFilter(Filter filterParam) {
        filter = filterParam;
    }

    public void setSystemFilter(Filter systemFilterParam) {
        this.systemFilter = systemFilterParam;
    }

    /**
     * Declared final, so a subclass cannot override how the principal list or the registration
     * flags are stored.
     */
    public final void setOnlyPrincipals(String[] onlyPrincipalsParam) {
        onlyPrincipals = onlyPrincipalsParam;
    }

    public final void setOnlyRegistered(boolean onlyRegisteredParam) {
        onlyRegistered = onlyRegisteredParam;
    }
    
    public final void setOnlyUnregistered(boolean onlyUnregisteredParam) {
        onlyUnregistered = onlyUnregisteredParam;
    }

    public void setLimit(int limitParam) {
        limit = limitParam;
    }

    public void setAttributeMask(String[] attributeMaskParam) {
    	attributeMask = attributeMaskParam;
    }

    public PrincipalDTO[] getPrincipals() {
        return principals;
    }

    /**
     * The NullValidator annotation marks identitySourceGuid as required, even though
     * isReadyToCallExecute also accepts null when onlyRegistered is set.
     */
    @NullValidator
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid(String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }

    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    public void setSecurityDomainGuid(String domainGuid) {
        securityDomainGuid = domainGuid;
    }

    public void setPrincipals(PrincipalDTO[] principalsParam) {
        principals = principalsParam;
    }

    /**
     * Return the filter that will be used to control this search.
     * @return The filter to use to control this search.
     */
    @NullValidator
    public Filter getFilter() {
        return filter;
    }

    public Filter getSystemFilter() {
        return systemFilter;
    }
    
    /**
     * The minimum value of 1 matches the limit > 0 test in isReadyToCallExecute.
     */
    @NumberRangeValidator(minimumValue = 1)
    public int getLimit() {
        return limit;
    }
    
    public final String[] getOnlyPrincipals() {
        return onlyPrincipals;
    }
     
    public final boolean isOnlyRegistered() {
        return onlyRegistered;
    }

    public final boolean isOnlyUnregistered() {
        return onlyUnregistered;
    }

    /**
     * Returns true if results should include Princiapls from all subdomains of the specified domain.
     * @return Returns the searchSubDomains.
     */
    public boolean isSearchSubDomains() {
        return searchSubDomains;
    }

    /**
     * Set whether or not results should include Principals from subdomains.
     * @param searchSubDomainsParam The searchSubDomains to set.
     */
    public void setSearchSubDomains(boolean searchSubDomainsParam) {
        searchSubDomains = searchSubDomainsParam;
    }

    public String[] getExtendedAttributeGuids() {
        return extendedAttributeGuids;
    }

    public void setExtendedAttributeGuids(String[] extendedAttributeGuidsParam) {
        this.extendedAttributeGuids = extendedAttributeGuidsParam;
    }

	public String getGroupGuid() {
		return groupGuid;
	}

	public void setGroupGuid(String groupGuid) {
		this.groupGuid = groupGuid;
	}

	public String[] getAttributeMask() {
		return attributeMask;
	}
}
