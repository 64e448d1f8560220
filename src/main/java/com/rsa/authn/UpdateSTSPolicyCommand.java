/*
 * Updates an existing STS policy from an STSPolicyDTO supplied through the constructor or setter.
 * performExecute looks up a converter and an administration bean by name, converts the DTO into a
 * runtime policy and passes it to the administration update. Each server-side exception from that
 * step is rethrown as the command exception of the same kind. isReadyToCallExecute reports
 * readiness only when the DTO and its GUID are both present, and reset clears the DTO.
 */
package com.rsa.authn;

import com.rsa.authn.data.STSPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.authn.STSPolicyAdministration;
import com.rsa.riat.authn.STSPolicyConverter;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;

/**
 * @file
 * The update STS Policy command is used to update a STS Policy.
 */

public class UpdateSTSPolicyCommand extends TargetableCommand
{
    public UpdateSTSPolicyCommand()
    {
        super();
    }
    
    public UpdateSTSPolicyCommand(STSPolicyDTO dto)
    {
        stsPolicy = dto;
    }
    
    
    /**
     * Only delegates to the superclass; the override exists to declare the specific command
     * exceptions that callers of this command may need to handle.
     */
    @Override
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
    ConcurrentUpdateException, DuplicateDataException, DataNotFoundException, CommandException, SystemException
    {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws InvalidArgumentException, InsufficientPrivilegeException,
    ConcurrentUpdateException, DuplicateDataException, DataNotFoundException, CommandException, SystemException
    {
        super.execute(target);
    }

    
    public STSPolicyDTO getSTSPolicy()
    {
        return stsPolicy; 
    }

    
    @Override
    protected boolean hasReturnResult()
    {
        return false;
    }

    
    /**
     * The update targets an existing policy, so readiness needs its GUID; a null DTO or a DTO with
     * a null GUID gives false.
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        if (stsPolicy != null && stsPolicy.getGuid() != null) 
            return true;
        
        return false;
    }

    
    @Override
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
        ConcurrentUpdateException, DuplicateDataException, DataNotFoundException, CommandException, SystemException 
    {
        // The beans are looked up by name on every execution and outside the try block, so any
        // failure during lookup is not remapped by the catch clauses below.
        STSPolicyAdministration stsPolicyAdministration = (STSPolicyAdministration)ComponentUtils.getBean("STSPolicyAdministration");
        STSPolicyConverter policyConverter = (STSPolicyConverter)ComponentUtils.getBean("STSPolicyConverter");
        try
        {        
            // Conversion sits inside the try, so an invalid argument raised while building the
            // runtime policy is remapped the same way as one raised by the update.
            RuntimeSTSPolicy rtPolicy = policyConverter.toRuntimePolicy(stsPolicy);
            stsPolicyAdministration.update(rtPolicy);
        }
        catch(com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        }
        catch(com.rsa.common.InvalidArgumentException e)
        {
            throw new InvalidArgumentException(e);
        }
        catch (com.rsa.common.ConcurrentUpdateException e)
        {
            throw new ConcurrentUpdateException(e);
        }
        catch (com.rsa.common.DuplicateDataException e)
        {
            throw new DuplicateDataException(e);
        }
        catch (com.rsa.common.DataNotFoundException e)
        {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }
    
    }

    
    /**
     * Clears the only instance field, leaving the command not ready until a new policy is set.
     */
    public void reset()
    {
        stsPolicy = null;
    }
    
    
    @NullValidator
    @CompositeValidator(excludeFields="")
    public void setSTSPolicy(STSPolicyDTO stsPolicy)
    {
        this.stsPolicy = stsPolicy;        
    }
    
    
    /** The STS policy */
    private STSPolicyDTO stsPolicy;

    private static final long serialVersionUID = 6591209384858703385L;

}
