package com.rsa.authn;

import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * Command that searches the lockout policies of one realm with a filter and keeps the matches as
 * DTOs. It does not override isReadyToCallExecute, so unlike the password policy search it does
 * not check here for a missing realm GUID or filter.
 */
public class SearchLockoutPoliciesCommand extends TargetableCommand {

    static final long serialVersionUID = 589411654137092483L;

    /**
     * property to set the filter for policy name.
     */ 
    @Deprecated
    public static final String NAME = "NAME";

    /**
     * property to set the filter for the last updater's identity name. 
     */ 
    @Deprecated
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    
    /**
     * property to set the filter for the last update time. 
     */ 
    @Deprecated
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
    
    /**
     * Result of the last run. It is null until performExecute or copyResult fills it, and reset
     * clears it again.
     */
    private LockoutPolicyDTO[] policies;
    private Filter filter = null;
    private String realmGuid;
    
    public SearchLockoutPoliciesCommand() {
    }

    /**
     * Constructor with parameter supplied.
     */
    public SearchLockoutPoliciesCommand(String realmGuid, Filter filter) {
        this.realmGuid = realmGuid;
        this.filter = filter;
    }
    
    protected byte getTxOption() {
        return 0;
    }
    
    protected byte getCmdCategory() {
        return 66;
    }
    
    
    /**
     * Gets the search filter used on retrieving the lockout Policy rules.
     * @return The search filter used on retrieving the lockout policy rules. 
     */
    public Filter getFilter() {
        return filter;
    }


    /**
     * Sets the search filter used on retrieving the lockout policy rules.
     * @param searchFilter The search filter.
     */
    public void setFilter(Filter searchFilter) {
        this.filter = searchFilter;
    }
    
    /**
     * Gets the GUID of the realm for which the lockout policies are fetched.
     * @return The GUID of the realm for which the lockout policies are fetched.
     * @see com.rsa.common.GUID
     */
    public String getRealmGuid() {
        return realmGuid;
    }


    /**
     * Sets the GUID of the realm for which the lockout policies are fetched.
     * @param realmGuid The GUID of the realm for which the lockout policies are fetched.
     * @see com.rsa.common.GUID
     */
    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws InvalidArgumentException,
            InsufficientPrivilegeException, CommandException, SystemException {
        // Only delegates, so that this class can declare the narrower exceptions callers may
        // catch.
        super.execute();
	}

    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws CommandException, SystemException {
        // The administration bean is looked up on every run instead of being held in a field, so
        // no component reference is serialized with the command.
        LockoutPolicyAdministration api = (LockoutPolicyAdministration) ComponentUtils
                .getBean("LockoutPolicyAdministration");
        Collection lockoutpolicies = null;
        try {
            // A realm GUID of an unknown type becomes InvalidArgumentException with the
            // INVALID_GUID code, so callers get the same error as for other bad arguments.
            GUID guid = GUID.parse(realmGuid);
            lockoutpolicies = api.search(guid, filter);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        }
        // Conversion happens outside the try block, so a failure in it is not turned into an
        // argument error.
        this.policies = PolicyConverter.toLockoutPolicyDtoArray(lockoutpolicies);
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Clears the inputs and the result, so the instance can be reused without stale values.
        this.realmGuid = null;
        this.filter = null;
        this.policies = null;
    }

    /** 
     * {@inheritDoc}
     */
    protected void copyResult(TargetableCommand targetCommand) {
    	// Takes the result from the command that ran on the target. The cast fails unless that
    	// command is of this same class.
    	this.policies = ((SearchLockoutPoliciesCommand) targetCommand).policies;
    }


    /**
     * Sets the lockout policy
     * @param lockoutPolicies lockout policies
     */
    public void setPolicies(LockoutPolicyDTO[] lockoutPolicies) {
        this.policies = lockoutPolicies;
    }

    /**
     * Gets the lockout policies
     * @return Array of lockoutpolicies.
     */
    public LockoutPolicyDTO[] getPolicies() {
        return policies;
    }
}
