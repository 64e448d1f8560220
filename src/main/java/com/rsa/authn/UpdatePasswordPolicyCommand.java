/*
 * Updates an existing password policy from the PasswordPolicyDTO held in the passwordPolicy field,
 * which is set by the constructor or setPasswordPolicy and cleared by reset. The execute overloads
 * only delegate to TargetableCommand. The work happens in performExecute: it fetches the password
 * policy administration and the policy converter by bean name, builds a runtime policy from the
 * DTO and passes it to update. Failures from either call are remapped from the common-layer
 * exception types to their command-layer counterparts. Readiness needs the DTO, its realm GUID and
 * its GUID, and the command returns no result.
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
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * A command which updates an existing Password policy.
 */
public class UpdatePasswordPolicyCommand extends TargetableCommand
{
    static final long serialVersionUID = 1312544312158560611L;
    
    /**
     * Stored by reference and read only when performExecute runs, so edits to the DTO after
     * setting it still take effect.
     */
    private PasswordPolicyDTO passwordPolicy = null;
    
    public UpdatePasswordPolicyCommand()
    {
    }
    
    /**
     * Create an UpdatePasswordPolicyCommand.
     * @param dto PasswordPolicyDTO which contains the new values for the Password policy. 
     * The guid and realmGuid properties must be set.
     */
    public UpdatePasswordPolicyCommand(PasswordPolicyDTO dto)
    {
        passwordPolicy = dto;
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unused")
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, ConcurrentUpdateException,
                                 DuplicateDataException, DataNotFoundException, CommandException, SystemException
    {
        // Delegates as is; the override exists to declare the checked exceptions callers see.
        super.execute();
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unused")
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException,
                                                        ConcurrentUpdateException, DuplicateDataException,
                                                        DataNotFoundException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    /** {@inheritDoc} */
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
                                           ConcurrentUpdateException, DuplicateDataException, DataNotFoundException
    {
        // Looked up by name on each run; no component reference is cached in the command.
        PasswordPolicyAdministration passwordPolicyAdmin = (PasswordPolicyAdministration) ComponentUtils.getBean("PasswordPolicyAdministration");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils.getBean("PolicyConverter");
        
        try {
            // The runtime policy is built before update is called, so a conversion failure stops
            // the command before anything is sent to the administration component.
            RuntimePasswordPolicy rtPolicy = policyConverter.toRuntimePolicy(passwordPolicy);
            passwordPolicyAdmin.update(rtPolicy);
        } catch(com.rsa.common.InsufficientPrivilegeException ex) {
            // Every caught common-layer exception becomes the command-layer exception of the same
            // simple name, with the original passed to its constructor; exceptions not listed
            // propagate unchanged.
            throw new InsufficientPrivilegeException(ex);
        } catch(com.rsa.common.InvalidArgumentException ex) {
            throw new InvalidArgumentException(ex);
        } catch(com.rsa.common.ConcurrentUpdateException ex) {
            throw new ConcurrentUpdateException(ex);
        } catch(com.rsa.common.DuplicateDataException ex) {
            throw new DuplicateDataException(ex);
        } catch(com.rsa.common.DataNotFoundException ex) {
            throw new DataNotFoundException(ex);
        }
    }

    /** {@inheritDoc} */
    protected boolean hasReturnResult()
    {
        // Always false, since nothing from the update is copied back onto the command.
        return false;
    }

    /** {@inheritDoc} */
    protected boolean isReadyToCallExecute()
    {
        // Unlike the lockout and security-questions commands, the policy name is not checked here;
        // a DTO with only a realm GUID and a GUID counts as ready.
        if (passwordPolicy == null)
            return false;
        if (passwordPolicy.getRealmGuid() == null)
            return false;
        if (passwordPolicy.getGuid() == null)
            return false;
        
        return true;
    }
    
    /** {@inheritDoc} */
    public void reset()
    {
        // Drops the DTO, so isReadyToCallExecute returns false until setPasswordPolicy is called
        // again.
        passwordPolicy = null;
    }

    /**
     * @param newPasswordPolicy The password policy to set
     */
    public void setPasswordPolicy(PasswordPolicyDTO newPasswordPolicy)
    {
        passwordPolicy = newPasswordPolicy;
    }

    /**
     * @return The password policy
     */
    public PasswordPolicyDTO getPasswordPolicy()
    {
        return passwordPolicy;
    }

}
