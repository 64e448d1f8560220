/*
 * Updates an existing security-questions policy from the SecurityQuestionsPolicyDTO in the
 * securityQuestionsPolicyDTO field, which is filled by the constructor or
 * setSecurityQuestionsPolicy and cleared by reset. The execute overloads hand off to
 * TargetableCommand. performExecute fetches the administration and converter components by bean
 * name, converts the DTO to a runtime policy and calls update with it. It rethrows common-layer
 * failures as the matching command-layer exceptions. The command is ready only when the DTO and
 * its GUID, name and realm GUID are all present, and it returns no result.
 */
package com.rsa.authn;

import com.rsa.authn.data.SecurityQuestionsPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;
import com.rsa.ims.components.ComponentUtils;

public class UpdateSecurityQuestionsPolicyCommand extends TargetableCommand
{
    static final long serialVersionUID = 0L;
    
    /**
     * The only input; kept by reference and converted only at execution time.
     */
    private SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO = null;
    
    /**
     * Leaves the DTO null, so a setter call is needed before the command is ready.
     */
    public UpdateSecurityQuestionsPolicyCommand()
    {
    }
    
    public UpdateSecurityQuestionsPolicyCommand(SecurityQuestionsPolicyDTO dto)
    {
        securityQuestionsPolicyDTO = dto;
    }
    
    @SuppressWarnings("unused")
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, ConcurrentUpdateException,
        DuplicateDataException, DataNotFoundException, CommandException, SystemException
    {
        // Pure delegation; redeclares the checked exceptions callers must handle.
        super.execute();
    }
    
    @SuppressWarnings("unused")
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException,
        ConcurrentUpdateException, DuplicateDataException, DataNotFoundException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    /**
     * Builds the runtime policy from the DTO, then hands it to the administration update; neither
     * component is kept between runs.
     */
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
        ConcurrentUpdateException, DuplicateDataException, DataNotFoundException, CommandException, SystemException
    {
        SecurityQuestionsPolicyAdministration eaPolicyAdmin =
            (SecurityQuestionsPolicyAdministration) ComponentUtils.getBean("SecurityQuestionsPolicyAdministration");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils.getBean("PolicyConverter");
        
        RuntimeSecurityQuestionsPolicy rtPolicy = null;
        
        try {
            // If conversion throws, update is not reached.
            rtPolicy = policyConverter.toRuntimePolicy(securityQuestionsPolicyDTO);
            eaPolicyAdmin.update(rtPolicy);
        } catch(com.rsa.common.InsufficientPrivilegeException ex) {
            // Caught common-layer exceptions are passed to the constructors of the command-layer
            // exceptions with the same names; others propagate as thrown.
            throw new InsufficientPrivilegeException(ex);
        } catch(com.rsa.common.InvalidArgumentException ex) {
            throw new InvalidArgumentException(ex);
        } catch(com.rsa.common.ConcurrentUpdateException ex) {
            throw new ConcurrentUpdateException(ex);
        } catch(com.rsa.common.DataNotFoundException ex) {
            throw new DataNotFoundException(ex);
        } catch(com.rsa.common.DuplicateDataException ex) {
            throw new DuplicateDataException(ex);
        }
    }

    protected boolean isReadyToCallExecute()
    {
        // Each required value is checked in turn, e.g. a DTO with a null name returns false before
        // the realm GUID is examined.
        if (securityQuestionsPolicyDTO == null)
            return false;
        if (securityQuestionsPolicyDTO.getGuid() == null)
            return false;
        if (securityQuestionsPolicyDTO.getName() == null)
            return false;
        if (securityQuestionsPolicyDTO.getRealmGuid() == null)
            return false;
        
        return true;
    }

    protected boolean hasReturnResult()
    {
        // Always false; performExecute leaves nothing on the command to return.
        return false;
    }
    
    public void reset()
    {
        // Clears the input, making the command not ready again.
        securityQuestionsPolicyDTO = null;
    }

    /**
     * Replaces the DTO read by the next execution.
     */
    public void setSecurityQuestionsPolicy(SecurityQuestionsPolicyDTO dto)
    {
        securityQuestionsPolicyDTO = dto;
    }

    public SecurityQuestionsPolicyDTO getSecurityQuestionsPolicy()
    {
        return securityQuestionsPolicyDTO;
    }

}
