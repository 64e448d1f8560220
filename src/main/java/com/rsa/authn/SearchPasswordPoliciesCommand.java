package com.rsa.authn;

import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * Search for a password policy
 *
 */
public class SearchPasswordPoliciesCommand extends TargetableCommand {

    /**
     * The serial version identifier keeps serialized forms compatible when the command is sent to
     * a command target.
     */
    static final long serialVersionUID = 4375548704588808993L;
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
     * Null until performExecute or copyResult fills it in.
     */
    private PasswordPolicyDTO[] policies;
    private Filter filter = null;
    private String realmGuid;
    /**
     * Constructs an empty command object
     */
    public SearchPasswordPoliciesCommand() {
        super();

    }

    /**
     * Constructs a command object with the specified realmGuid and filter
     * 
     * @param realmGuid
     * @param filter
     */
    public SearchPasswordPoliciesCommand(String realmGuid, Filter filter) {
        // This constructor does not call super() explicitly; Java still calls the no-argument
        // superclass constructor.
        this.realmGuid = realmGuid;
        this.filter = filter;
    }

    /**
     * Returns the transaction option of the command.
     * 
     * @return the transaction option of the command.
     */
    protected byte getTxOption() {
        return 1;
    }

    /**
     * Returns the cmdCategory of the command.
     * 
     * @return the command category.
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Executes the command.
     * 
     * @throws CommandException
     * @throws SystemException
     */
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    /**
     * Executes the command against the given target.
     * 
     * @throws CommandException
     * @throws SystemException
     */
    public void execute(CommandTarget cmdTarget) throws CommandException,
            SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Performs the actual execution of the command.
     */
    protected void performExecute() throws CommandException {

        PasswordPolicyAdministration passwordPolicyAdmin = (PasswordPolicyAdministration) ComponentUtils
                .getBean("PasswordPolicyAdministration");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils
                .getBean("PolicyConverter");

        Collection<RuntimePasswordPolicy> rtPolicies = null;
        try {
            // Here the imported DataNotFoundException and InsufficientPrivilegeException are the
            // com.rsa.common types thrown by the admin bean.
            rtPolicies = passwordPolicyAdmin.search(GUID.parse2(realmGuid), filter);
        } catch (DataNotFoundException dfe) {
            // The command-layer types are fully qualified because their simple names are taken by
            // the com.rsa.common imports.
            throw new com.rsa.command.exception.DataNotFoundException(dfe);
        } catch (GUID.UnknownGUIDTypeException e) {
            // An unknown GUID type becomes InvalidArgumentException with code INVALID_GUID.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (InsufficientPrivilegeException e1) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e1);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
        // The converted array replaces any earlier result held by this command.
        this.policies = policyConverter.toPasswordPolicyDtoArray(rtPolicies);
    }

    /**
     * Indicates whether the command has everything it needs to be executed.
     * 
     * @return true if everything is ready to execute false otherwise.
     */
    protected boolean isReadyToCallExecute() {
        // Both realmGuid and filter must be set, unlike the other search commands in this package,
        // which check neither.
        if (realmGuid == null || filter == null)
            return false;
        else
            return true;
    }

    /**
     * Copies the results of the given command onto this command.
     * 
     * @param tc
     */
    protected void copyResult(TargetableCommand tc) {
        // The cast assumes the framework passes a command of this same class.
        SearchPasswordPoliciesCommand result = (SearchPasswordPoliciesCommand) tc;
        this.policies = result.policies;
    }

    /**
     * Resets the state of the command.
     */
    public void reset() {
        // Arguments and result are cleared together so a reused command starts from the default
        // state.
        this.realmGuid = null;
        this.filter = null;
        this.policies = null;
    }

    /**
     * @return Returns the policies array
     */
    public PasswordPolicyDTO[] getPolicies() {
        return this.policies;
    }

    /**
     * Sets the policies
     * 
     * @param newPolicies
     *            The policies to set
     */
    public void setPolicies(PasswordPolicyDTO[] newPolicies) {
        this.policies = newPolicies;
    }

    /**
     * Gets the realmGuid.
     * 
     * @return Returns a String
     */
    public String getRealmGuid() {
        return this.realmGuid;
    }

    /**
     * Sets the realmGuid.
     * 
     * @param newRealmGuid
     *            The realmGuid to set
     */
    public void setRealmGuid(String newRealmGuid) {
        this.realmGuid = newRealmGuid;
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
}
