/*
 * Adds a password policy. The DTO set at construction or through setPasswordPolicy is converted
 * into a runtime policy by the PolicyConverter bean and stored through the
 * PasswordPolicyAdministration bean. The typed GUID of the stored policy is kept in guid. The
 * command counts as ready only once a policy with a non-null realm GUID is set. copyResult carries
 * that GUID from another instance of this command into this one.
 */
package com.rsa.authn;

import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * add password policy command
 */
public final class AddPasswordPolicyCommand extends TargetableCommand {

    static final long serialVersionUID = -594791599153028552L;
    /**
     * Input policy. isReadyToCallExecute returns false while it, or its realm GUID, is null.
     */
    private PasswordPolicyDTO passwordPolicy = null;
    /**
     * Result: the typed GUID string of the added policy, filled by performExecute or copied in by
     * copyResult. It is null before a run and after reset.
     */
    private String guid = null;

    public AddPasswordPolicyCommand() {
        super();
    }

    public AddPasswordPolicyCommand(PasswordPolicyDTO dto) {
        super();
        this.passwordPolicy = dto;
    }

    // Override to add declared exceptions.
    @Override
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException,
            CommandException, SystemException {
        super.execute();
    }

    // Override to add declared exceptions.
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException {
        // Both beans are looked up by name on every run, so the command itself holds only the DTO
        // and the result.
        PasswordPolicyAdministration passwordPolicyAdmin = (PasswordPolicyAdministration) ComponentUtils
                .getBean("PasswordPolicyAdministration");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils.getBean("PolicyConverter");

        try {
            RuntimePasswordPolicy rtPolicy = policyConverter.toRuntimePolicy(passwordPolicy);
            // add returns the stored policy, and its typed GUID becomes the result. If conversion
            // or add throws, guid keeps whatever value it had before.
            this.guid = passwordPolicyAdmin.add(rtPolicy).getTypedGuid();
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each catch wraps the lower-layer exception as the cause of the command-layer
            // exception with the same simple name.
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    public void reset() {
        // Clears both the input and the result, so a reused instance starts empty.
        this.passwordPolicy = null;
        this.guid = null;
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        // The cast throws ClassCastException for any other command type. Only the result GUID is
        // copied, not the input policy.
        AddPasswordPolicyCommand result = (AddPasswordPolicyCommand) tc;
        this.guid = result.guid;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        return ((this.passwordPolicy != null) && (this.passwordPolicy.getRealmGuid() != null));
    }

    public PasswordPolicyDTO getPasswordPolicy() {
        return passwordPolicy;
    }

    public void setPasswordPolicy(PasswordPolicyDTO newPasswordPolicy) {
    	this.passwordPolicy = newPasswordPolicy;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
