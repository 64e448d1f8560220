package com.rsa.authn;

import com.rsa.authn.data.AuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * Command to get a collection of all authentication policies in a realm.
 */
public class GetRealmAuthenticationPoliciesCommand extends TargetableCommand {

    /**
     * Serialization version; keep it unchanged while older serialized instances must still be
     * read.
     */
    static final long serialVersionUID = -8213800234159052081L;

    private String realmGuid;

    private AuthenticationPolicyDTO[] authenticationPolicies;

    /**
     * Constructs a command to get all authentication policies.
     */
    public GetRealmAuthenticationPoliciesCommand() {
    }

    /**
     * Constructs a command to get all authentication policies, given an identity realm GUID.
     * 
     * @param realmGuid
     *            an identity realm GUID
     */
    public GetRealmAuthenticationPoliciesCommand(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    protected byte getTxOption() {
        return 0;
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
     * Parses realmGuid, searches that realm, then converts the runtime policies into command DTOs.
     * Each business-layer failure is mapped to the command exception of the same kind.
     */
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException {

        AuthenticationPolicyAdministration authPolicyAdmin =
            (AuthenticationPolicyAdministration) ComponentUtils.getBean("AuthenticationPolicyAdministration");
        PolicyConverter policyConverter =
            (PolicyConverter) ComponentUtils.getBean("PolicyConverter");
        List<RuntimeAuthenticationPolicy> rtAuthPolicies = null;

        try {
            // parse2 runs inside the try so that a GUID of unknown type becomes an
            // InvalidArgumentException instead of escaping unmapped.
            rtAuthPolicies = authPolicyAdmin.searchRealm(GUID.parse2(realmGuid));

        } catch (com.rsa.common.DataNotFoundException dfe) {
            throw new DataNotFoundException(dfe);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The cause is not kept, so the caller gets only the fixed message and the
            // INVALID_GUID code.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        }

        this.authenticationPolicies = policyConverter.toAuthPolicyDtoArray(rtAuthPolicies);

    }

    /**
     * A null realmGuid means the command is not ready to run. The GUID is not checked here; parse2
     * checks it later.
     */
    protected boolean isReadyToCallExecute() {
        if (realmGuid != null) {
            return true;
        }
        return false;
    }

    /**
     * tc must be this same command class. The policy array reference is shared, not copied.
     */
    protected void copyResult(TargetableCommand tc) {
        GetRealmAuthenticationPoliciesCommand result = (GetRealmAuthenticationPoliciesCommand) tc;
        this.authenticationPolicies = result.authenticationPolicies;
    }

    /**
     * Reset all attributes to be null.
     */
    public void reset() {
        this.realmGuid = null;
        this.authenticationPolicies = null;
    }

    public AuthenticationPolicyDTO[] getAuthenticationPolicies() {
        return this.authenticationPolicies;
    }

    public void setAuthenticationPolicies(AuthenticationPolicyDTO[] policies) {
        this.authenticationPolicies = policies;
    }

    public void setRealmGuid(String newRealmGuid) {
        this.realmGuid = newRealmGuid;
    }

    public String getRealmGuid() {
        return this.realmGuid;
    }

}
