package com.rsa.authn;

import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
* Used to retrieve Password policies that matches the filter. 
* <ul>
* <li>The realm GUID and the filter are required.</li>
* </ul>
* 
*/
public class SearchPasswordPoliciesCommand extends TargetableCommand {

    /**
     * Command that searches the password policies of one realm with a filter and keeps the matches
     * as DTOs.
     */
    static final long serialVersionUID = 4375548704588808993L;

    /**
     * property to set the filter for policy name.
     */ 
    @Deprecated
    public static final String NAME = "NAME";

    /**
     * property to set the filter for the last updater's name. 
     */ 
    @Deprecated
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";

    /**
     * property to set the filter for the last update time. 
     */ 
    @Deprecated
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

    private PasswordPolicyDTO[] policies;
    private Filter filter = null;
    private String realmGuid;

    /**
     * Constructor
     */
    public SearchPasswordPoliciesCommand() {
    }

    /**
     * Constructor with parameter
     */
    public SearchPasswordPoliciesCommand(String realmGuid, Filter filter) {
        this.realmGuid = realmGuid;
        this.filter = filter;
    }

    /**
     * {@inheritDoc}
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    protected byte getCmdCategory() {
        return 66;
    }


    /**
     * {@inheritDoc}
     */
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget target) throws CommandException, SystemException{
        super.execute(target);
    }

    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws CommandException {
        // The bean is looked up on each run, so the command holds no component reference.
        PasswordPolicyAdministration api = (PasswordPolicyAdministration) ComponentUtils
                .getBean("PasswordPolicyAdministration");
        Collection passwordpolicies = null;
        try {
            // An unknown GUID type is reported as InvalidArgumentException with the INVALID_GUID
            // code. Privilege and argument errors from the common layer are rewrapped as the
            // command-layer types.
            GUID guid = GUID.parse(realmGuid);
            passwordpolicies = api.search(guid, filter);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(
                    "Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(
                    e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        }
        // The matches are converted to DTOs after the search succeeds. The field keeps its earlier
        // value if any step above throws.
        this.policies = PolicyConverter.toPasswordPolicyDtoArray(passwordpolicies);
    }

    /**
     * {@inheritDoc}
     */
    protected boolean isReadyToCallExecute() {
        // Both the realm GUID and the filter must be set. A null filter is rejected here, although
        // the constructor and setFilter accept one.
        return realmGuid != null && filter != null;
    }
    
    /** 
     * {@inheritDoc}
     */
    protected void copyResult(TargetableCommand targetCommand) {
    	// Copies the result from the executed target command, which must be a
    	// SearchPasswordPoliciesCommand.
    	this.policies = ((SearchPasswordPoliciesCommand) targetCommand).policies;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        this.realmGuid = null;
        this.filter = null;
        this.policies = null;
    }

    /**
     * Gets the password policies.
     */
    public PasswordPolicyDTO[] getPolicies() {
        return policies;
    }

    /**
     * Sets the password policy of the realm entity.
     */
    public void setPolicies(PasswordPolicyDTO[] passwordPolicies ) {
        this.policies = passwordPolicies ;
    }

    /**
     * Gets the guid of the realm entity.
     */
    public String getRealmGuid() {
        return realmGuid;
    }

    /**
     * Sets the GUID of the realm entity.
     */
    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }
    
    /**
     * Gets the filter used for search command
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Set the filter used for search command
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }
    
}
