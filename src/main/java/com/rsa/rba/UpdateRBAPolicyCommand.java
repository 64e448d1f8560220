/*
 * Updates one stored RBA policy from a DTO. performExecute converts the DTO to a runtime policy
 * and passes it to the policy administration bean. The store's exceptions are rethrown as the
 * matching command-layer exceptions. The command runs only when a policy with a GUID has been set,
 * and it returns no result data.
 */
package com.rsa.rba;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.rba.RBAPolicyAdministration;
import com.rsa.ims.rba.RBAPolicyConverter;
import com.rsa.ims.rba.RuntimeRBAPolicy;
import com.rsa.rba.data.RBAPolicyDTO;

/**
 * The command to update one RBA policy.
 */
@RequireLicense(featureId = "rbaoda", description = "RBA/ODA")
public class UpdateRBAPolicyCommand extends TargetableCommand {

	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 6817431802153619499L;
	
	/**
	 * Holds the only input; it is cleared by reset and checked by isReadyToCallExecute before
	 * execution.
	 */
	private RBAPolicyDTO rbaPolicy = null;
	
	/**
	 * Construct an empty command
	 *
	 */
	public UpdateRBAPolicyCommand(){
		
	}
	
	/**
	 * Construct the command with arguments
	 * @param dto the policy to update
	 */
	public UpdateRBAPolicyCommand(RBAPolicyDTO dto) {
		this.rbaPolicy = dto;
	}
	
	
	/**
	 * Execute this command with no target.
	 */
	@Override
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, ConcurrentUpdateException,
			DuplicateDataException, DataNotFoundException, CommandException,
			SystemException {
		super.execute();
	}

	/**
	 * Execute this command with a target
	 */
	@Override
	public void execute(CommandTarget cmdTarget)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			ConcurrentUpdateException, DuplicateDataException,
			DataNotFoundException, CommandException, SystemException {
		super.execute(cmdTarget);
	}

	/*
	 * Perform the actual execution
	 * @see com.rsa.command.Command#performExecute()
	 */
	@Override
	protected void performExecute() throws InvalidArgumentException,
			InsufficientPrivilegeException, ConcurrentUpdateException,
			DuplicateDataException, DataNotFoundException, CommandException,
			SystemException {
		
		// Both collaborators are fetched by bean name on every execution, not held in fields.
		RBAPolicyAdministration rbaPolicyAdmin = (RBAPolicyAdministration) ComponentUtils.getBean("RBAPolicyAdministration");
		RBAPolicyConverter policyConverter = (RBAPolicyConverter) ComponentUtils.getBean("RBAPolicyConverter");

		RuntimeRBAPolicy rtPolicy = null;

		try {
			// The conversion is inside the try, so exceptions of the caught types raised while
			// converting are translated the same way as those raised by update.
			rtPolicy = policyConverter.toRuntimePolicy(rbaPolicy);
			rbaPolicyAdmin.update(rtPolicy);
		} catch (com.rsa.common.InsufficientPrivilegeException e1) {
			// Each store exception is wrapped in the command exception of the same name, so
			// callers of execute catch only the command-layer types.
			throw new InsufficientPrivilegeException(e1);
		} catch (com.rsa.common.InvalidArgumentException e1) {
			throw new InvalidArgumentException(e1);
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.DuplicateDataException e1) {
			throw new DuplicateDataException(e1);
		}
	}

	/**
	 * check input parameter
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// A policy without a GUID is rejected here, because the update must know which stored
		// policy to change.
		if(this.rbaPolicy == null || this.rbaPolicy.getGuid() == null)
			return false;
		else
			return true;
	}

	/**
	 * this command doesn't have return value.
	 */
	@Override
	protected boolean hasReturnResult() {
		// Returning false marks the command as producing no result data; its only effect is the
		// change made in the store.
		return false;
	}

	/**
     * Reference RBA policy 
     * 
	 * @see com.rsa.common.command.AbstractCommand#reset()
	 */
	@Override
	public void reset() {
		// After reset the command is not ready to execute until a new policy is set.
		rbaPolicy = null;
	}
	
	/**
	 * Get RBA policy
	 * 
	 * @return RBA policy
	 */
	public RBAPolicyDTO getRBAPolicy() {
		return rbaPolicy;
	}
	
	/**
     * Set RBA policy
     * 
     * @param newRBAPolicy the rbaPolicy to set
     */
	@NullValidator
	public void setRBAPolicy(RBAPolicyDTO newRBAPolicy) {
		// The NullValidator annotation is on this setter, but the constructor assigns the DTO
		// directly.
		this.rbaPolicy = newRBAPolicy;
	}


}
