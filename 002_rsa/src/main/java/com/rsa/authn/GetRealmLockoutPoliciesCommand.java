package com.rsa.authn;

import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * This command to retrieve the lockout policy(ies) defined in the specified realm.
 */
public class GetRealmLockoutPoliciesCommand extends TargetableCommand {
    //-------------------------------------------------------------------
    /**
     * Generated serialization ID.
     */
    static final long serialVersionUID = -8016629114919253703L;

    //-------------------------------------------------------------------
    /**
     * The realm guid.
     */
    private String realmGuid;

    /**
     * The retrieved lockout policy(ies).
     */
    private LockoutPolicyDTO[] lockoutPolicies;

    /**
     * Constructor.
     */
    public GetRealmLockoutPoliciesCommand() {
        // Empty constructor.
    }

    //-------------------------------------------------------------------
    /**
     * Construtor that initializes the realmGuid.
     * 
     * @param realmGuid
     *            the realm guid.
     */
    public GetRealmLockoutPoliciesCommand(final String realmGuid) {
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
        final LockoutPolicyAdministration lockoutPolicyAdministration = (LockoutPolicyAdministration) ComponentUtils
                .getBean("LockoutPolicyAdministration");

        Collection lockouts = null;
        try {
            // Parsing is inside the try block so its UnknownGUIDTypeException reaches the mapping
            // below.
            lockouts = lockoutPolicyAdministration.searchRealm(GUID
                    .parse(realmGuid));
        } catch (final com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (final GUID.UnknownGUIDTypeException e) {
            // No cause is attached; the caller gets only the fixed message and code.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (final com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }

        // Conversion happens outside the try block, so its failures are not translated into
        // command exceptions.
        lockoutPolicies = PolicyConverter.toLockoutPolicyDtoArray(lockouts);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected boolean isReadyToCallExecute() {
        // Only null is rejected here; format errors appear while the command executes.
        return (realmGuid != null);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected void copyResult(final TargetableCommand command) {
        // Only the result is copied from the executed instance; the array reference is shared.
        lockoutPolicies = ((GetRealmLockoutPoliciesCommand) command).lockoutPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void reset() {
        // Resetting clears the realm too, so the command is not ready again until a new realm is
        // set.
        realmGuid = null;
        lockoutPolicies = null;
    }

    //-------------------------------------------------------------------
    /**
     * Getter of lockoutPolicies property.
     * 
     * @return LockoutPolicyDTO[]
     */
    public LockoutPolicyDTO[] getLockoutPolicies() {
        return lockoutPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * Setter of lockoutPolicies property.
     * 
     * @param lockoutPolicies
     *            LockoutPolicyDTO[]
     */
    public void setLockoutPolicies(final LockoutPolicyDTO[] lockoutPolicies) {
        this.lockoutPolicies = lockoutPolicies;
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
    public String getRealmGuid() {
        return realmGuid;
    }

}
