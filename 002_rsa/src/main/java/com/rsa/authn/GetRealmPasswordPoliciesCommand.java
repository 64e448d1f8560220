package com.rsa.authn;

import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * This command to retrieves the password policy objects defined in the specified realm.
 */
public class GetRealmPasswordPoliciesCommand extends TargetableCommand {
    //-------------------------------------------------------------------
    /**
     * Generated serialization ID.
     */
    static final long serialVersionUID = -8660660574830487518L;

    //-------------------------------------------------------------------
    /**
     * The realm guid.
     */
    private String realmGuid;

    /**
     * The retrieved password policy(ies).
     */
    private PasswordPolicyDTO[] passwordPolicies;

    /**
     * Constructor.
     */
    public GetRealmPasswordPoliciesCommand() {
        // Empty constructor.
    }

    //-------------------------------------------------------------------
    /**
     * Construtor that initializes the realmGuid.
     * 
     * @param realmGuid
     *            the realm guid.
     */
    public GetRealmPasswordPoliciesCommand(final String realmGuid) {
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
            InvalidArgumentException, CommandException, SystemException {
        final PasswordPolicyAdministration passwordPolicyAdministration 
        	= (PasswordPolicyAdministration) ComponentUtils.getBean("PasswordPolicyAdministration");

        Collection passwordControls = null;
        try {
            // Parsing is inside the try block so a malformed realm GUID maps to
            // InvalidArgumentException with code "INVALID_GUID".
            passwordControls = passwordPolicyAdministration.searchRealm(GUID
                    .parse(realmGuid));
        } catch (final com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (final GUID.UnknownGUIDTypeException e) {
            // The parse exception is discarded and only the fixed code reaches the caller.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (final com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }

        // Runs outside the try block; conversion errors pass through without mapping.
        passwordPolicies = PolicyConverter
                .toPasswordPolicyDtoArray(passwordControls);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected boolean isReadyToCallExecute() {
        // Null is the only value rejected up front; everything else is parsed at execution.
        return (realmGuid != null);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected void copyResult(final TargetableCommand command) {
        // Shares the executed instance's array rather than cloning it.
        passwordPolicies = ((GetRealmPasswordPoliciesCommand) command).passwordPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void reset() {
        // Clears both the input and the output; the realm must be set again before the next run.
        realmGuid = null;
        passwordPolicies = null;
    }

    //-------------------------------------------------------------------
    /**
     * Getter of the passwordPolicies property.
     * 
     * @return PasswordPolicyDTO[]
     */
    public PasswordPolicyDTO[] getPasswordPolicies() {
        return passwordPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * Setter of passwordPolicies property.
     * 
     * @param passwordPolicies
     *            PasswordPolicyDTO[]
     */
    public void setPasswordPolicies(
            final PasswordPolicyDTO[] passwordPolicies) {
        this.passwordPolicies = passwordPolicies;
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
