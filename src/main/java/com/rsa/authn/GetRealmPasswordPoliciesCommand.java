package com.rsa.authn;

import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * Command to get a collection of all password policies in a realm.
 */
public class GetRealmPasswordPoliciesCommand extends TargetableCommand {

    /**
     * Serialization version; keep it unchanged while older serialized instances must still be
     * read.
     */
    static final long serialVersionUID = -8660660574830487518L;

    private String realmGuid;

    private PasswordPolicyDTO[] passwordPolicies;

    /**
     * Constructs a command to get all password policies.
     */
    public GetRealmPasswordPoliciesCommand() {
    }

    /**
     * Constructs a command to get all password policies, given an identity realm GUID.
     * 
     * @param realmGuid
     *            an identity realm GUID
     */
    public GetRealmPasswordPoliciesCommand(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Execute the command (on the target if a target is set).
     * 
     * @throws DataNotFoundException
     *             if one or more data items cannot be found.
     * @throws InsufficientPrivilegeException
     *             if the administrator has insufficient privilege to execute the operation.
     * @throws InvalidArgumentException
     *             if invalid argument(s) are specified in the command.
     * @throws CommandException
     *             for any other command exception.
     * @throws SystemException
     *             for a system exception.
     */
    public void execute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException,
        CommandException, SystemException {
        super.execute();
    }

    /**
     * Execute the command on the given command target.
     * 
     * @param cmdTarget
     *            the command target on which to execute the operation.
     * @throws DataNotFoundException
     *             if one or more data items cannot be found.
     * @throws InsufficientPrivilegeException
     *             if the administrator has insufficient privilege to execute the operation.
     * @throws InvalidArgumentException
     *             if invalid argument(s) are specified in the command.
     * @throws CommandException
     *             for any other command exception.
     * @throws SystemException
     *             for a system exception.
     */
    public void execute(CommandTarget cmdTarget) throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Searches the password policies of one realm and converts them into command DTOs, with each
     * business-layer exception mapped to its command-layer type.
     */
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException {

        PasswordPolicyAdministration passwordPolicyAdmin =
            (PasswordPolicyAdministration) ComponentUtils.getBean("PasswordPolicyAdministration");
        PolicyConverter policyConverter =
            (PolicyConverter) ComponentUtils.getBean("PolicyConverter");
        Collection<RuntimePasswordPolicy> rtPasswordPolicies = null;
        try {
            // parse2 sits inside the try so that a GUID of unknown type becomes an
            // InvalidArgumentException.
            rtPasswordPolicies = passwordPolicyAdmin.searchRealm(GUID.parse2(realmGuid));

        } catch (com.rsa.common.DataNotFoundException dfe) {
            throw new DataNotFoundException(dfe);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The cause is dropped; callers see only the fixed message and the INVALID_GUID code.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        }

        this.passwordPolicies = policyConverter.toPasswordPolicyDtoArray(rtPasswordPolicies);
    }

    /**
     * The command is ready only when realmGuid is not null; its format is checked later by parse2.
     */
    protected boolean isReadyToCallExecute() {
        if (realmGuid != null) {
            return true;
        }
        return false;
    }

    /**
     * tc must be a GetRealmPasswordPoliciesCommand. The policy array reference is shared, not
     * copied.
     */
    protected void copyResult(TargetableCommand tc) {
        GetRealmPasswordPoliciesCommand result = (GetRealmPasswordPoliciesCommand) tc;
        this.passwordPolicies = result.passwordPolicies;
    }

    /**
     * Reset all attributes to be null.
     */
    public void reset() {
        this.realmGuid = null;
        this.passwordPolicies = null;
    }

    public PasswordPolicyDTO[] getPasswordPolicies() {
        return this.passwordPolicies;
    }

    public void setPasswordPolicies(PasswordPolicyDTO[] policies) {
        this.passwordPolicies = policies;
    }

    public void setRealmGuid(String newRealmGuid) {
        this.realmGuid = newRealmGuid;
    }

    public String getRealmGuid() {
        return this.realmGuid;
    }
}
