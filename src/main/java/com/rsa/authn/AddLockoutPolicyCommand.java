package com.rsa.authn;

import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Adds a lockout policy; the DTO, its name and its realm GUID must be set before executing.
 */
public final class AddLockoutPolicyCommand extends TargetableCommand {

	static final long serialVersionUID = 1121923508900493388L;

	private LockoutPolicyDTO lockoutPolicy = null;
	private String         guid = null;

	/**
	 * Constructor of this class.
	 */
	public AddLockoutPolicyCommand() {
		
	}

	public AddLockoutPolicyCommand(final LockoutPolicyDTO lockoutPolicy) {
		this.lockoutPolicy = lockoutPolicy;
	}

	/**
	 * These overrides only narrow the declared exceptions; all the work happens in the superclass.
	 */
	public void execute() 
		throws InsufficientPrivilegeException, DuplicateDataException, 
		InvalidArgumentException, CommandException, SystemException {
        super.execute();
	}

	public void execute(final CommandTarget cmdTarget) 
		throws InsufficientPrivilegeException, DuplicateDataException, 
		InvalidArgumentException, CommandException, SystemException{
		super.execute(cmdTarget);
	}

	/**
	 * Performs the action of adding a new lockout policy. On success
	 * the GUID of the newly added lockout policy is stored internally
	 * in this object.
	 */
	protected void performExecute()
		throws InsufficientPrivilegeException, DuplicateDataException, 
		InvalidArgumentException, CommandException {
		LockoutPolicyAdministration lockoutPolicyAdmin = (LockoutPolicyAdministration)
			ComponentUtils.getBean("LockoutPolicyAdministration");
		PolicyConverter policyConverter = (PolicyConverter)
			ComponentUtils.getBean("PolicyConverter");

		RuntimeLockoutPolicy rtPolicy = null;
		try{
			// Conversion happens before the add, so conversion failures are reported without
			// calling the admin component.
			rtPolicy = policyConverter.toRuntimePolicy(lockoutPolicy);
			guid = lockoutPolicyAdmin.add(rtPolicy).getTypedGuid();
		}
		catch(com.rsa.common.InsufficientPrivilegeException e1){
			throw new InsufficientPrivilegeException(e1);
		}
		catch(com.rsa.common.DuplicateDataException e1){
			throw new DuplicateDataException(e1);
		}
		catch(com.rsa.common.InvalidArgumentException e1){
			throw new InvalidArgumentException(e1);
		}
	}


	/**
	 * Transfers the output from the given TargetableCommand into this one.
	 * 
	 * @param tc the command containing the output of the command
	 */
	protected void copyResult(final TargetableCommand tc) {
		final AddLockoutPolicyCommand result = (AddLockoutPolicyCommand) tc;
		this.guid = result.guid;
	}

	/**
	 * Resets all of the outputs to null.
	 */
	public void reset() {
		// Clears both the input and the output, so the policy must be set again before the command
		// is reused.
		lockoutPolicy = null;		
		guid = null;
	}

	/**
	 * Determine if we've got enough data to call execute().
	 * The lockout policy, its name and its realm GUID
	 * must all be set.
	 * 
	 * @return true if all required fields are not null.
	 */
	protected boolean isReadyToCallExecute() {
		if(lockoutPolicy == null){
			return false;
		}
		if(lockoutPolicy.getName() == null){
			return false;
		}
		if(lockoutPolicy.getRealmGuid() == null){
			return false;
		}
		return true;
	}

	/**
	 * Returns the <code>LockoutPolicyDTO</code> object representing 
	 * the lockout policy object that will be added by this command.
	 * 
	 * @return lockoutPolicy The lockout policy object to be added.
	 */
	public LockoutPolicyDTO getLockoutPolicy() {
		return lockoutPolicy;
	}
	
	/**
	 * This sets the <code>LockoutPolicyDTO</code> object
	 * to be added to the system by this command.
	 * Note that this is a required parameter, and this field has to be set before calling execute.
	 *
	 * @param lockoutPolicy The <code>LockoutPolicyDTO</code> object 
	 * which represents the lockout Policy to be added.
	 */
	public void setLockoutPolicy(final LockoutPolicyDTO lockoutPolicy) {
		this.lockoutPolicy = lockoutPolicy;
	}

	/**
	 * Returns the GUID of the lockout policy that this command added. 
	 * The GUID is set on this command object only if the execute() was called, 
	 * and that the execute passes.
	 * 
	 * @return GUID of the added lockout policy.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * This sets the internal instance of GUID to a particular value.
	 * 
	 * @param guid GUID of the command object.
	 */
	public void setGuid(final String guid) {
		this.guid = guid;
	}

}
