package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.RealmDTO;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

@SuppressWarnings("deprecation")
public class SearchRealmsCommand extends TargetableCommand
{
    private static final long serialVersionUID = 8866549242817566091L;

    private Filter filter;

    private int limit;
    private RealmDTO[] realms;

    /** Name of the attribute containing the name of a security domain. @Deprecated */
    public static final @Deprecated String NAME_ATTRIBUTE = "name";

    /** Name of the attribute containing the description of a security domain. @Deprecated */
    public static final @Deprecated String DESCRIPTION_ATTRIBUTE = "description";
    /** Name of the attribute containing the last update date of a security domain. @Deprecated */
    public static final @Deprecated String LAST_MODIFIED_ON = "LAST_UPDATED_ON";

    /** Name of the attribute containing the name of the user who last updated the security domain. @Deprecated */
    public static final @Deprecated String LAST_MODIFIED_BY = "LAST_UPDATED_BY";

    public SearchRealmsCommand()
    {
        super();
        // initialize defaults
        limit = 0;
        realms = null;
        filter = Filter.empty();

    }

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
    protected byte getCmdCategory()
    {
        return 66;
    }

    /**
     * Executes the SearchRealmsCommand.
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     * @throws InsufficientPrivilegeException 
     * @throws SystemException 
     * @throws CommandException 
     **/

    public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException
    {
        super.execute();
    }

    /**
     * Executes the SearchRealmsCommand.
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     * @throws InsufficientPrivilegeException 
     * @throws SystemException 
     * @throws CommandException 
     **/

    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException , CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    /**
     * Executes the SearchRealmsCommand.
     **/
    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException
    {
        try {
            SecurityDomainAdministration sdAdmin;
            sdAdmin = (SecurityDomainAdministration)  ComponentUtils.getBean("SecurityDomainAdministration");
            IdentitySourceAdministration identSrcAdmin;
            identSrcAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
            SecurityDomainPolicyAssociationDispatcher policyManager = (SecurityDomainPolicyAssociationDispatcher) ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
            SecurityDomainDTO topLevelDomain;
            IdentitySource src[];
            SecurityDomainPoliciesDTO policyDTO;
            // The filter and limit are passed through unchanged; the result array is sized to
            // whatever the search returns, so a limit of 0 is left to the search to interpret.
            SecurityDomain[] bizDTOs = sdAdmin.searchTopLevel(filter,limit);

            // Realms are stored in the same order as the domains returned by the search, so
            // realms[i] always corresponds to bizDTOs[i].
            realms = new RealmDTO[bizDTOs.length];

            for (int i = 0; i < bizDTOs.length; i++) {
                topLevelDomain  = SecurityDomainConverter.getCmdDTO(bizDTOs[i]);
                // Policies and identity sources are fetched per domain, so one search costs two
                // extra lookups for every domain returned.
                policyDTO = policyManager.getPoliciesForSecurityDomain(bizDTOs[i].getKey());
                topLevelDomain.setPolicies(PolicyTypeGuidPairHelper.convert(policyDTO.getPolicies()));
                src  = identSrcAdmin.getIdentitySources(bizDTOs[i].getKey());
                // A domain with no identity sources yields an empty array rather than null.
                IdentitySourceDTO[] target = new IdentitySourceDTO[src.length];

                for (int j = 0; j < src.length; j++) {
                    target[j] = Converter.convert(src[j]);

                }
                RealmDTO realm;
                realm  = new RealmDTO();
                realm.setIdentitySources(target);
                realm.setTopLevelSecurityDomain(topLevelDomain);
                realms[i] = realm;
            }
        } catch (com.rsa.common.InvalidArgumentException ae) {
            throw new InvalidArgumentException(ae);
        } catch (com.rsa.common.DataNotFoundException de) {
            throw new DataNotFoundException(de);
        } catch (com.rsa.common.InsufficientPrivilegeException e){
            throw new InsufficientPrivilegeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // A null filter blocks execution; the constructor and reset both install an empty filter
        // so a fresh command is ready.
        if (filter != null) {
            return true;
        }

        return false;
    }

    /**
     * Copy the result into the passed object.
     * @param tc The command into which to copy this command.
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        // Only the realms and limit are copied back; the filter stays as set on this instance.
        SearchRealmsCommand result = (SearchRealmsCommand)tc;

        // dto
        realms = result.getRealms();

        // limit
        limit = result.getLimit();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Restores the same defaults as the constructor, including a non-null empty filter.
        this.realms = null;

        this.limit = 0;

        this.filter = Filter.empty();
    }


    /**
     * Returns the limit.
     * @return Returns the limit.
     */
    public int getLimit() {
        return this.limit;
    }


    /**
     * Sets the limit.
     * @param lim The limit to set.
     */
    public void setLimit(int lim) {
        this.limit = lim;
    }


    /**
     * Return the results of this search command.
     * @return Returns the realms.
     */
    public RealmDTO[] getRealms() {
        return realms;
    }

    /**
     * 
     * @param rlmDTOs The realm proxies to return
     */
    public void setRealms(RealmDTO[] rlmDTOs) {
        realms = rlmDTOs;
    }

    /**
     * @return Returns the searchFilter.
     */
    @NullValidator
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * @param argFilter The searchFilter to set.
     */
    public void setFilter(Filter argFilter) {
        this.filter = argFilter;
    }

}
