/*
 * Updates a lockout policy. performExecute looks up the LockoutPolicyAdministration bean, converts
 * the stored DTO with PolicyConverter.toRuntimePolicy and hands it to update. The DTO is the only
 * state: set through the constructor or setter, cleared by reset, and required by
 * isReadyToCallExecute to have a GUID, a name and a realm GUID. Administration-layer exceptions
 * are rethrown as the command-package exceptions of the same names, and nothing is returned.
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
import com.rsa.ims.components.ComponentUtils;

/**
* Used to Update the lockout policy.
* <ul>
* <li>The lockout policy's GUID, name and realm GUID are required.</li>
* </ul>
* 
*/
public class UpdateLockoutPolicyCommand extends TargetableCommand {

	/**
	 * Serialization version for this command; changing it breaks deserialization of instances
	 * written with the old value.
	 */
	static final long serialVersionUID = -7720738720796764009L;

	/**
	 * The lockout policy to update; null until set, and again after reset.
	 */
	private LockoutPolicyDTO lockoutPolicy = null;

	/**
	 * Constructor for UpdateLockoutPolicyCommand.
	 */
	public UpdateLockoutPolicyCommand() {
	}

	/**
	 * Constructor with parameters.
	 * 
	 * @param lockoutPolicy
	 */
	public UpdateLockoutPolicyCommand(LockoutPolicyDTO lockoutPolicy) {
		this.lockoutPolicy = lockoutPolicy;
	}

	/**
	 * Invokes on super class execute method.
	 */

	public void execute() throws InvalidArgumentException, 
	    InsufficientPrivilegeException, ConcurrentUpdateException, 
	    DuplicateDataException, DataNotFoundException, 
	    CommandException, SystemException {
		// Delegates to the superclass; the override only lists the specific command exceptions in
		// the signature.
		super.execute();
	}

	/**
     * {@inheritDoc}
	 */
	public void execute(CommandTarget target) throws InvalidArgumentException, InsufficientPrivilegeException, 
			ConcurrentUpdateException, DuplicateDataException, DataNotFoundException, 
	        CommandException, SystemException {
		// Same delegation with the given target passed through.
		super.execute(target);
	}

	@Override
	protected void performExecute() throws InvalidArgumentException, 
	    InsufficientPrivilegeException, ConcurrentUpdateException, 
	    DuplicateDataException, DataNotFoundException, CommandException, 
	    SystemException {
		// Fetched on each run rather than stored, so the serializable command keeps no reference
		// to the service.
		LockoutPolicyAdministration api = 
			(LockoutPolicyAdministration) ComponentUtils
		        .getBean("LockoutPolicyAdministration");
    	try {
            api.update(PolicyConverter.toRuntimePolicy(lockoutPolicy));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each administration-layer exception is wrapped in the command exception of the same
            // simple name, with the original passed to its constructor.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
            throw new com.rsa.command.exception.ConcurrentUpdateException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }  catch (com.rsa.common.DuplicateDataException e) {
        	throw new com.rsa.command.exception.DuplicateDataException(e);
        }
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Returns false on the first missing piece: a null DTO, then a null GUID, name or realm
		// GUID; empty strings pass because only null is tested.
		if (this.lockoutPolicy == null) {
			return false;
		} else {
			if (this.lockoutPolicy.getGuid() == null) {
				return false;
			}
			if (this.lockoutPolicy.getName() == null) {
				return false;
			}
			if (this.lockoutPolicy.getRealmGuid() == null) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected boolean hasReturnResult() {
		// performExecute stores nothing, so the command has no result to report.
		return false;
	}

	public void reset() {
		// With the DTO cleared, isReadyToCallExecute returns false until a new policy is set.
		this.lockoutPolicy = null;
	}

	/**
	 * Sets the lockout policy to the command object.
	 * 
	 * @param lockoutPolicy
	 */
	public void setLockoutPolicy(LockoutPolicyDTO lockoutPolicy) {
		// Stores the reference as given, so later changes made to the DTO are what execution
		// converts.
		this.lockoutPolicy = lockoutPolicy;
	}

	/**
	 * Gets the lockout policy.
	 */
	public LockoutPolicyDTO getLockoutPolicy() {
		return this.lockoutPolicy;
	}
}
