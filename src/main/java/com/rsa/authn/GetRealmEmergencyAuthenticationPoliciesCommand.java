package com.rsa.authn;

import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * Command to get a collection of all emergency authentication policies in a realm.
 */
public class GetRealmEmergencyAuthenticationPoliciesCommand extends TargetableCommand {

    /**
     * Serialization version; keep it unchanged while older serialized instances must still be
     * read.
     */
    static final long serialVersionUID = 6252048669451255162L;

    private String realmGuid;

    private EmergencyAuthenticationPolicyDTO[] emergencyAuthenticationPolicies;

    /** Constructs a command to get all emergency authentication policies. */
    public GetRealmEmergencyAuthenticationPoliciesCommand() {
    }

    /**
     * Constructs a command to get all emergency authentication policies, given an identity realm GUID.
     * 
     * @param realmGuid
     *            an identity realm GUID
     */
    public GetRealmEmergencyAuthenticationPoliciesCommand(String realmGuid) {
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
     * Searches the emergency authentication policies of one realm and converts them into command
     * DTOs. The steps and the error mapping follow the other realm policy commands.
     */
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException {

        EmergencyAuthenticationPolicyAdministration eaPolicyAdmin =
            (EmergencyAuthenticationPolicyAdministration) ComponentUtils.getBean("EmergencyAuthenticationPolicyAdministration");
        PolicyConverter policyConverter =
            (PolicyConverter) ComponentUtils.getBean("PolicyConverter");
        Collection<RuntimeEmergencyAuthenticationPolicy> rtPolicies = null;
        try {
            // parse2 is called inside the try so that a GUID of unknown type is reported as
            // InvalidArgumentException.
            rtPolicies = eaPolicyAdmin.searchRealm(GUID.parse2(realmGuid));

        } catch (com.rsa.common.DataNotFoundException dfe) {
            throw new DataNotFoundException(dfe);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The UnknownGUIDTypeException cause is dropped; callers see only the fixed message
            // and the INVALID_GUID code.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        }

        this.emergencyAuthenticationPolicies = policyConverter.toEmergencyAuthenticationPolicyDtoArray(rtPolicies);
    }

    /**
     * The command runs only once realmGuid is set, either through the constructor or through
     * setRealmGuid.
     */
    protected boolean isReadyToCallExecute() {
        if (this.realmGuid != null) {
            return true;
        }
        return false;
    }

    /**
     * tc must be a GetRealmEmergencyAuthenticationPoliciesCommand. Only the result is copied; this
     * command keeps its own realmGuid.
     */
    protected void copyResult(TargetableCommand tc) {
        GetRealmEmergencyAuthenticationPoliciesCommand result = (GetRealmEmergencyAuthenticationPoliciesCommand) tc;
        this.emergencyAuthenticationPolicies = result.emergencyAuthenticationPolicies;
    }

    /** Reset all attributes to be null. */
    public void reset() {
        this.realmGuid = null;
        this.emergencyAuthenticationPolicies = null;
    }

    public EmergencyAuthenticationPolicyDTO[] getEmergencyAuthenticationPolicies() {
        return this.emergencyAuthenticationPolicies;
    }

    public void setEmergencyAuthenticationPolicies(EmergencyAuthenticationPolicyDTO[] policies) {
        this.emergencyAuthenticationPolicies = policies;
    }

    public void setRealmGuid(String newRealmGuid) {
        this.realmGuid = newRealmGuid;
    }

    /**
     * The realm GUID is read through this annotated getter, so it is the place where the GUID
     * check is attached.
     */
    @GUIDValidator
    public String getRealmGuid() {
        return this.realmGuid;
    }

}
