/*
 * Searches the lockout policies of one realm as a command run by the command framework. The caller
 * supplies a realm GUID string and a Filter, by constructor or setters. performExecute parses the
 * GUID, runs the search on the lockout administration bean and stores the converted DTO array in
 * policies. copyResult transfers that array from another instance, and reset returns every field
 * to null.
 */
package com.rsa.authn;

import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

public class SearchLockoutPoliciesCommand extends TargetableCommand {

    static final long serialVersionUID = 589411654137092483L;
    /**
     * @deprecated  This attribute has been deprecated.
     */
    @Deprecated
    public static final String NAME = "NAME";
    /**
     * @deprecated  This attribute has been deprecated.
     */
    @Deprecated
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    /**
     * @deprecated  This attribute has been deprecated.
     */
    @Deprecated
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

    /**
     * Holds the converted search result; stays null until a successful performExecute, copyResult
     * or setPolicies, and reset sets it back to null.
     */
    private LockoutPolicyDTO[] policies;
    /**
     * Not validated here; whatever value is set, including null, is passed straight to the bean's
     * search.
     */
    private Filter filter = null;
    /**
     * Parsed with GUID.parse2 only at execution time, so an unparsable string surfaces as an
     * InvalidArgumentException then, not in the setter.
     */
    private String realmGuid;
    /**
     * Creates a SearchLockoutPoliciesCommand object
     * 
     */
    public SearchLockoutPoliciesCommand() {
        super();

    }

    /**
     * Creates a SearchLockoutPoliciesCommand object
     * 
     * @param realmGuid
     * @param filter
     */
    public SearchLockoutPoliciesCommand(String realmGuid, Filter filter) {
        this.realmGuid = realmGuid;
        this.filter = filter;
    }

    /**
     * @see com.rsa.command.Command#getTxOption()
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /**
     * @see com.rsa.command.Command#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    /**
     * @return the filter
     */
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * @param filter the filter to set
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }
    /**
     * @return the realmGuid
     */
    public String getRealmGuid() {
        return this.realmGuid;
    }

    /**
     * @param newRealmGuid the realmGuid to set
     */
    public void setRealmGuid(String newRealmGuid) {
        this.realmGuid = newRealmGuid;
    }

    /**
     * @see com.rsa.command.TargetableCommand#execute()
     */
    @Override
    public void execute() throws DataNotFoundException,
            InvalidArgumentException, InsufficientPrivilegeException,
            CommandException, SystemException {
        super.execute();
    }

    /**
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget target) throws DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(target);
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        // The admin and converter beans are looked up by name on every run rather than cached in
        // fields.
        LockoutPolicyAdministration lockoutPolicyAdmin = (LockoutPolicyAdministration) ComponentUtils
                .getBean("LockoutPolicyAdministration");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils
                .getBean("PolicyConverter");

        Collection<RuntimeLockoutPolicy> rtPolicies = null;
        try {
            // If parsing fails, search is never called, so an invalid realm string cannot reach
            // the bean.
            rtPolicies = lockoutPolicyAdmin.search(GUID.parse2(realmGuid), filter);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The parse failure is reported as an argument error with the INVALID_GUID key, not as
            // a system error.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException dfe) {
            // The remaining catches map each com.rsa.common exception to the
            // com.rsa.command.exception class of the same name, with the original kept as cause.
            throw new DataNotFoundException(dfe);
        } catch (com.rsa.common.InsufficientPrivilegeException e1) {
            throw new InsufficientPrivilegeException(e1);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
        // Runs only after a search that did not throw; an exception leaves the previous policies
        // value untouched.
        this.policies = policyConverter.toLockoutPolicyDtoArray(rtPolicies);
    }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    @Override
    public void reset() {
        // Arguments and result are cleared together so no stale realm, filter or policies survive
        // into the next use.
        this.realmGuid = null;
        this.filter = null;
        this.policies = null;
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult()
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        // tc must be a SearchLockoutPoliciesCommand or the cast throws; this command then refers
        // to the same array object as tc.
        SearchLockoutPoliciesCommand result = (SearchLockoutPoliciesCommand) tc;
        this.policies = result.policies;
    }

    /**
     * @param policies
     *            the policies to set
     */
    public void setPolicies(LockoutPolicyDTO[] policies) {
        this.policies = policies;
    }

    /**
     * @return the policies
     */
    public LockoutPolicyDTO[] getPolicies() {
        return this.policies;
    }

}
