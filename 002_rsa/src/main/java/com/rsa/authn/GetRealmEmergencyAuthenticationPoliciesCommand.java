package com.rsa.authn;

import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * This command to retrieve the emergency authentication policy objects defined in the specified realm.
 */
public class GetRealmEmergencyAuthenticationPoliciesCommand extends
        TargetableCommand {
    //-------------------------------------------------------------------
    /**
     * Generated serialization ID.
     */
    static final long serialVersionUID = 6252048669451255162L;

    //-------------------------------------------------------------------
    /**
     * The realm guid.
     */
    private String realmGuid;

    /**
     * The retrieved emergency authentication policy(ies).
     */
    private EmergencyAuthenticationPolicyDTO[] emergencyAuthenticationPolicies;

    /**
     * Constructor.
     */
    public GetRealmEmergencyAuthenticationPoliciesCommand() {
        // Empty constructor.
    }

    //-------------------------------------------------------------------
    /**
     * Construtor that initializes the realmGuid.
     * 
     * @param realmGuid
     *            the realm guid.
     */
    public GetRealmEmergencyAuthenticationPoliciesCommand(
            final String realmGuid) {
        this.realmGuid = realmGuid;
    }

    //-------------------------------------------------------------------
    /**
     * Get transaction option of command class.
     * 
     * @return transaction option.
     */
    protected byte getTxOption() {
        return 0;
    }

    //-------------------------------------------------------------------
    /**
     * Get category of command class.
     * 
     * @return category index.
     */
    protected byte getCmdCategory() {
        return 66;
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void execute() throws InsufficientPrivilegeException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void execute(final CommandTarget target)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(target);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected void performExecute() throws InsufficientPrivilegeException,
            InvalidArgumentException, CommandException {
        final EmergencyAuthenticationPolicyAdministration emergencyAuthenticationPolicyAdministration = (EmergencyAuthenticationPolicyAdministration) ComponentUtils
                .getBean("EmergencyAuthenticationPolicyAdministration");

        Collection emaControls = null;
        try {
            // Parsing happens inside the try block so that a malformed realm GUID becomes an
            // InvalidArgumentException with code "INVALID_GUID".
            emaControls = emergencyAuthenticationPolicyAdministration
                    .searchRealm(GUID.parse(realmGuid));
        } catch (final com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (final GUID.UnknownGUIDTypeException e) {
            // The original parse exception is dropped; callers only see the fixed code.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (final com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }

        // Conversion is done outside the try block; exceptions thrown while converting are not
        // mapped.
        emergencyAuthenticationPolicies = PolicyConverter
                .toEmergencyAuthenticationPolicyDtoArray(emaControls);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected boolean isReadyToCallExecute() {
        // A null realmGuid blocks execution; the format is only checked when the GUID is parsed.
        return (realmGuid != null);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected void copyResult(final TargetableCommand command) {
        // The result array is shared with the executed instance, not copied.
        emergencyAuthenticationPolicies = ((GetRealmEmergencyAuthenticationPoliciesCommand) command).emergencyAuthenticationPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void reset() {
        // Clears the input together with the result, so a reused instance must have its realm set
        // again before it can run.
        realmGuid = null;
        emergencyAuthenticationPolicies = null;
    }

    //-------------------------------------------------------------------
    /**
     * Getter of emergencyAuthenticationPolicies property.
     * 
     * @return EmergencyAuthenticationPolicyDTO[]
     */
    public EmergencyAuthenticationPolicyDTO[] getEmergencyAuthenticationPolicies() {
        return emergencyAuthenticationPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * Setter of emergencyAuthenticationPolicies property.
     * 
     * @param emergencyAuthenticationPolicies
     *            EmergencyAuthenticationPolicyDTO[]
     */
    public void setEmergencyAuthenticationPolicies(
            final EmergencyAuthenticationPolicyDTO[] emergencyAuthenticationPolicies) {
        this.emergencyAuthenticationPolicies = emergencyAuthenticationPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * Setter of realmGuid property.
     * 
     * @param realmGuid
     *            the realmGuid.
     */
    public void setRealmGuid(final String realmGuid) {
        this.realmGuid = realmGuid;
    }

    /**
     * Getter of the realm guid.
     * 
     * @return the realm guid.
     */
    @GUIDValidator
    public String getRealmGuid() {
        return realmGuid;
    }
}
