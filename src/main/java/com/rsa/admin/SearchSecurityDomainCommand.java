package com.rsa.admin;

import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.components.ComponentUtils;

/**
 * Provides the ability to retrieve a collection of security domain objects matching the passed search filter.
 */
@SuppressWarnings("deprecation")
public class SearchSecurityDomainCommand extends TargetableCommand
{
    private static final long serialVersionUID = 4595114897912494629L;
    private int limit = 0;
    private SecurityDomainDTO[] securityDomains = null;

    private Filter filter = Filter.empty();

    private String searchBase = null;
    private String searchScope = SEARCH_SCOPE_SUB;

    /** Name of the attribute containing the name of a security domain. @Deprecated */
    public static final @Deprecated String NAME_ATTRIBUTE = "name";

    /** Name of the attribute containing the description of a security domain. @Deprecated */
    public static final @Deprecated String DESCRIPTION_ATTRIBUTE = "description";
    /** Name of the attribute containing the last update date of a security domain. @Deprecated */
    public static final @Deprecated String LAST_MODIFIED_ON = "LAST_UPDATED_ON";

    /** Name of the attribute containing the name of the user who last updated the security domain. @Deprecated */
    public static final @Deprecated String LAST_MODIFIED_BY = "LAST_UPDATED_BY";

    /** search scope of one level */
    public static final @Deprecated String SEARCH_SCOPE_ONE_LEVEL = "one-level";

    /** search scope of sub */
    public static final @Deprecated String SEARCH_SCOPE_SUB = "sub";

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }

    /**
     * Executes the SearchSecurityDomainCommand.
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     * @throws InsufficientPrivilegeException 
     * @throws SystemException 
     * @throws CommandException 
     **/
    @Override
    public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException
    {
        super.execute();
    }

    /**
     * Executes the SearchSecurityDomainCommand.
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     * @throws InsufficientPrivilegeException 
     * @throws SystemException 
     * @throws CommandException 
     **/
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    /**
     * Executes the SearchSecurityDomainCommand.
     **/
    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException
    {
        SecurityDomainAdministration sdAdmin;
        sdAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
        SecurityDomainPolicyAssociationDispatcher policyManager = (SecurityDomainPolicyAssociationDispatcher) ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
        GUID searchBaseGuid = null;
        try {
            // A null base or "*" leaves searchBaseGuid null, which asks the search to start
            // without a specific base domain.
            if ((this.searchBase != null) && (!this.searchBase.equals("*"))) {
                searchBaseGuid = GUID.parse(this.searchBase);
            }

            // A null scope falls back to "sub"; any other value must match "one-level" or "sub",
            // ignoring case, or the search is rejected.
            if (searchScope == null) {
                searchScope = SEARCH_SCOPE_SUB;
            } else if (!(searchScope.equalsIgnoreCase(SEARCH_SCOPE_ONE_LEVEL) || searchScope.equalsIgnoreCase(SEARCH_SCOPE_SUB))) {
                // Thrown inside the try but of the command-layer type, so it is not caught by the
                // handlers below and propagates as is.
                throw new InvalidArgumentException("Invalid search scope", "SEARCH_INVALID_SCOPE");
            }

            // The scope string is passed as supplied, so its case may differ from the constants.
            SecurityDomain[] bizDTOs = sdAdmin.search(filter, limit, searchBaseGuid, searchScope);
            this.securityDomains = new SecurityDomainDTO[bizDTOs.length];
            SecurityDomainPoliciesDTO policyDTO;

            // Policies are looked up once per returned domain and attached to the converted DTO at
            // the same index.
            for (int i = 0; i < bizDTOs.length; i++) {
                this.securityDomains[i] = SecurityDomainConverter.getCmdDTO(bizDTOs[i]);
                policyDTO = policyManager.getPoliciesForSecurityDomain(bizDTOs[i].getKey());
                this.securityDomains[i].setPolicies(PolicyTypeGuidPairHelper.convert(policyDTO.getPolicies()));

            }
        } catch (GUID.UnknownGUIDTypeException exc) {
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException exc) {
            throw new DataNotFoundException(exc);
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        // Copies back only the results and limit; filter, base and scope remain as set on this
        // instance.
        SearchSecurityDomainCommand result = (SearchSecurityDomainCommand) tc;

        // securityDomains
        this.securityDomains = result.getSecurityDomains();

        // limit
        this.limit = result.getLimit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only the filter is required; a limit of 0 and a null base are accepted.
        if (this.filter != null) {
            return true;
        }

        return false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Restores the field initialiser defaults: empty filter, no base and scope "sub".
        this.limit = 0;
        this.securityDomains = null;

        this.filter = Filter.empty();

        this.searchBase = null;
        this.searchScope = SEARCH_SCOPE_SUB;
    }

    /**
     * @return Returns the securityDomains.
     */
    public SecurityDomainDTO[] getSecurityDomains() {
        return securityDomains;
    }

    /**
     * @param sdDTOs The securityDomains to set.
     */
    public void setSecurityDomains(SecurityDomainDTO[] sdDTOs) {
        this.securityDomains = sdDTOs;
    }

    /**
     * @return Returns the limit.
     */
    public int getLimit() {
        return this.limit;
    }

    /**
     * @param lim The limit to set.
     */
    public void setLimit(int lim) {
        this.limit = lim;
    }

    /**
     * @return Returns the searchFilter.
     */
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * @param argFilter The searchFilter to set.
     */
    public void setFilter(Filter argFilter) {
        this.filter = argFilter;
    }

    /**
     * Returns the search scope.
     * @return Returns the search scope.
     */
    public String getSearchScope() {
        return this.searchScope;
    }

    /**
     * Sets the search scope.
     * @param argScope The search scope to set.
     */
    public void setSearchScope(String argScope) {
        this.searchScope = argScope;
    }

    /**
     * @return Returns the searchBase.
     */
    public String getSearchBase() {
        return this.searchBase;
    }

    /**
     * @param argBase The searchBase to set.
     */
    public void setSearchBase(String argBase) {
        this.searchBase = argBase;
    }
}
