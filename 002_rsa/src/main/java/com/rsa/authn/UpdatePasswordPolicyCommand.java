/*
 * Updates a password policy. performExecute looks up the PasswordPolicyAdministration bean,
 * converts the stored DTO with PolicyConverter.toRuntimePolicy and passes it to update. The DTO is
 * the only state: set through the constructor or setter, cleared by reset, and required by
 * isReadyToCallExecute to carry a GUID and a realm GUID, with no check on the name.
 * Administration-layer exceptions are rethrown as the command-package exceptions of the same
 * names, and no result is returned.
 */
package com.rsa.authn;

import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

/**
* Used to Update the password policy.
* <ul>
* <li>The password policy's GUID and realm GUID are required.</li>
* </ul>
* 
*/
public class UpdatePasswordPolicyCommand extends TargetableCommand {

    /**
     * Serialization version for this command; changing it breaks deserialization of instances
     * written with the old value.
     */
    static final long serialVersionUID = 1312544312158560611L;

    /**
     * The password policy to update; null until set, and again after reset.
     */
    private PasswordPolicyDTO passwordPolicy = null;

    /**
     * Constructor for UpdatePasswordPolicyCommand.
     */
    public UpdatePasswordPolicyCommand() {
    }

    /**
     * Constructor with parameters.
     * 
     * @param passwordPolicy 
     */
    public UpdatePasswordPolicyCommand(PasswordPolicyDTO passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws InvalidArgumentException,
            InsufficientPrivilegeException, ConcurrentUpdateException,
            DuplicateDataException, DataNotFoundException,
            CommandException, SystemException {
        // Delegates to the superclass; the override only narrows the declared exceptions to the
        // specific command types.
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget target)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            ConcurrentUpdateException, DuplicateDataException,
            DataNotFoundException, CommandException, SystemException {
        // Same delegation with the given target passed through.
        super.execute(target);
    }

    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
            ConcurrentUpdateException, DuplicateDataException, DataNotFoundException {
        // The bean is fetched on every run and not held in a field, so the serializable command
        // carries no service reference.
        PasswordPolicyAdministration api = (PasswordPolicyAdministration) ComponentUtils
                .getBean("PasswordPolicyAdministration");
    	try {
            api.update(PolicyConverter.toRuntimePolicy(passwordPolicy));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each administration-layer exception is wrapped in the command exception of the same
            // simple name, with the original passed to its constructor.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
            throw new com.rsa.command.exception.ConcurrentUpdateException(e);
        } catch (com.rsa.common.DuplicateDataException e) {    
            throw new com.rsa.command.exception.DuplicateDataException(e);    
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }     
        
    }

    protected boolean hasReturnResult() {
        // performExecute stores nothing, so there is no result for a caller to read.
        return false;
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        // Returns false if the DTO, its realm GUID or its GUID is null; unlike the lockout and
        // emergency commands, the policy name is not required here.
        if (passwordPolicy == null || passwordPolicy.getRealmGuid() == null
                || passwordPolicy.getGuid() == null) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Clearing the DTO makes isReadyToCallExecute return false until a new policy is set.
        this.passwordPolicy = null;
    }

    /**
     * Sets the password policy to the command object.
     * 
     * @param passwordPolicy 
     */
    public void setPasswordPolicy(PasswordPolicyDTO passwordPolicy) {
        // Stores the reference as given; later caller changes to the DTO are what gets converted
        // at execution.
        this.passwordPolicy = passwordPolicy;
    }

    /**
     * Gets the password policy.
     */
    public PasswordPolicyDTO getPasswordPolicy() {
        return this.passwordPolicy;
    }
}
