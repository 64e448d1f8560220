/*
 * Updates an existing lockout policy from the LockoutPolicyDTO kept in the lockoutPolicy field,
 * which is set by the constructor or setLockoutPolicy and cleared by reset. Both execute overloads
 * pass straight to the TargetableCommand superclass. performExecute looks up the administration
 * and converter components by bean name, converts the DTO into a runtime policy and passes it to
 * the administration's update. Common-layer exceptions are rethrown as the command-layer
 * exceptions of the same names. isReadyToCallExecute requires the DTO and its GUID, name and realm
 * GUID, and hasReturnResult reports that nothing is returned.
 */
package com.rsa.authn;

import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Updates a LockoutPolicy.
 */
public class UpdateLockoutPolicyCommand extends TargetableCommand
{
    static final long serialVersionUID = -7720738720796764009L;
    
    /**
     * Holds the caller's DTO by reference and is read only inside performExecute, so whatever the
     * DTO holds at execution time is what gets converted.
     */
    private LockoutPolicyDTO lockoutPolicy = null;
    
    public UpdateLockoutPolicyCommand()
    {
    }
    
    /**
     * Create an UpdateLockoutPolicyCommand.
     * @param dto The LockoutPolicyDTO used to update the existing LockoutPolicy.  The
     * guid, name and RealmGuid properties must be set.
     */
    public UpdateLockoutPolicyCommand(LockoutPolicyDTO dto)
    {
        lockoutPolicy = dto;
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unused")
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, ConcurrentUpdateException,
                                 DuplicateDataException, DataNotFoundException, CommandException, SystemException
    {
        // Delegates unchanged; the override only redeclares the checked exceptions a caller of
        // this command must handle.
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
                                           ConcurrentUpdateException, DuplicateDataException, DataNotFoundException,
                                           CommandException, SystemException
    {                
        // Both components are looked up by bean name on every execution, so the command keeps no
        // state besides the DTO.
        LockoutPolicyAdministration lockoutPolicyAdmin = (LockoutPolicyAdministration) ComponentUtils.getBean("LockoutPolicyAdministration");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils.getBean("PolicyConverter");
        
        RuntimeLockoutPolicy rtPolicy = null;
        
        try {
            // Conversion runs first, so if it throws one of the caught exceptions, update is never
            // called.
            rtPolicy = policyConverter.toRuntimePolicy(lockoutPolicy);
            lockoutPolicyAdmin.update(rtPolicy);
        } catch(com.rsa.common.InsufficientPrivilegeException ex) {
            // Each caught common-layer exception is passed to the constructor of the command-layer
            // exception with the same simple name; anything else thrown in the try propagates
            // unchanged.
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

    /** {@inheritDoc} */
    protected boolean isReadyToCallExecute()
    {
        // Checks run in order and stop at the first gap, e.g. a DTO with a GUID and name but a
        // null realm GUID returns false at the realm check.
        if (lockoutPolicy == null)
            return false;
        if (lockoutPolicy.getGuid() == null)
            return false;
        if (lockoutPolicy.getName() == null)
            return false;
        if (lockoutPolicy.getRealmGuid() == null)
            return false;
        
        return true;
    }

    /** {@inheritDoc} */
    protected boolean hasReturnResult()
    {
        // Always false, because performExecute stores nothing on the command for a caller to read
        // back.
        return false;
    }
    
    /** {@inheritDoc} */
    public void reset()
    {
        // Clearing the only input leaves the command not ready until a new DTO is set.
        lockoutPolicy = null;
    }

    /**
     * @param newLockoutPolicy the lockoutPolicy to set
     */
    public void setLockoutPolicy(LockoutPolicyDTO newLockoutPolicy)
    {
        lockoutPolicy = newLockoutPolicy;
    }

    /**
     * @return the lockoutPolicy
     */
    public LockoutPolicyDTO getLockoutPolicy()
    {
        return lockoutPolicy;
    }
}
