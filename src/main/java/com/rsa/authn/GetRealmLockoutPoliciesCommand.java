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
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * Command to get a collection of all lockout policies in a realm.
 */
public class GetRealmLockoutPoliciesCommand extends TargetableCommand {

    /**
     * Serialization version; keep it unchanged while older serialized instances must still be
     * read.
     */
    static final long serialVersionUID = -8016629114919253703L;

    private String realmGuid;

    private LockoutPolicyDTO[] lockoutPolicies;

    /**
     * Constructs a command to get all lockout policies.
     */
    public GetRealmLockoutPoliciesCommand() {
    }

    /**
     * Constructs a command to get all lockout policies, given an identity realm GUID.
     * 
     * @param realmGuid
     *            an identity realm GUID
     */
    public GetRealmLockoutPoliciesCommand(String realmGuid) {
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
     * Searches the lockout policies of one realm and converts them into command DTOs, with each
     * business-layer exception mapped to its command-layer type.
     */
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException {

        LockoutPolicyAdministration lockoutPolicyAdmin =
            (LockoutPolicyAdministration) ComponentUtils.getBean("LockoutPolicyAdministration");
        PolicyConverter policyConverter =
            (PolicyConverter) ComponentUtils.getBean("PolicyConverter");
        Collection<RuntimeLockoutPolicy> rtLockoutPolicies = null;
        try {
            // A malformed realmGuid fails in parse2 before any search runs. The failure is caught
            // below as UnknownGUIDTypeException.
            rtLockoutPolicies = lockoutPolicyAdmin.searchRealm(GUID.parse2(realmGuid));

        } catch (com.rsa.common.DataNotFoundException dfe) {
            throw new DataNotFoundException(dfe);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The original exception is not chained; only the message and the INVALID_GUID code
            // reach the caller.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        }

        this.lockoutPolicies = policyConverter.toLockoutPolicyDtoArray(rtLockoutPolicies);
    }

    /**
     * A null realmGuid keeps the command from running. The content of the GUID is checked only
     * when it is parsed.
     */
    protected boolean isReadyToCallExecute() {
        if (realmGuid != null) {
            return true;
        }
        return false;
    }

    /**
     * tc must be a GetRealmLockoutPoliciesCommand. The array reference is shared, not copied.
     */
    protected void copyResult(TargetableCommand tc) {
        GetRealmLockoutPoliciesCommand result = (GetRealmLockoutPoliciesCommand) tc;
        this.lockoutPolicies = result.lockoutPolicies;
    }

    /**
     * Reset all attributes to be null.
     */
    public void reset() {
        this.realmGuid = null;
        this.lockoutPolicies = null;
    }

    public LockoutPolicyDTO[] getLockoutPolicies() {
        return this.lockoutPolicies;
    }

    public void setLockoutPolicies(LockoutPolicyDTO[] policies) {
        this.lockoutPolicies = policies;
    }

    public void setRealmGuid(String newRealmGuid) {
        this.realmGuid = newRealmGuid;
    }

    public String getRealmGuid() {
        return this.realmGuid;
    }
}
