/*
 * Updates a security questions policy. performExecute looks up the
 * SecurityQuestionsPolicyAdministration bean, converts the stored DTO with
 * PolicyConverter.toRuntimePolicy and passes it to update. The DTO is the only state: set through
 * the constructor or setter, cleared by reset, and required by isReadyToCallExecute to carry a
 * GUID, a name and a realm GUID. Administration-layer exceptions are rethrown as their
 * command-package counterparts, and the command returns nothing.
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
import com.rsa.ims.components.ComponentUtils;

/**
 * Used to Update Security Questions policy.
 * <ul>
 * <li>The SecurityQuestions policy GUID, name and realm GUID are required.</li>
 * </ul>
 * 
 */
public class UpdateSecurityQuestionsPolicyCommand extends TargetableCommand {

	/**
	 * Serialization version for this command; instances serialized under a different value will
	 * not deserialize into this class.
	 */
	static final long serialVersionUID = 0;

	/**
	 * The policy to update; null until the constructor or setter provides one, and again after
	 * reset.
	 */
	private SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO = null;

	/**
	 * Constructor for UpdateSecurityQuestionsPolicyCommand.
	 */
	public UpdateSecurityQuestionsPolicyCommand() {
	}

	/**
	 * Constructor with parameters.
	 * 
	 * @param securityQuestionsPolicyDTO
	 */
	public UpdateSecurityQuestionsPolicyCommand(
	        SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO) {
		this.securityQuestionsPolicyDTO = securityQuestionsPolicyDTO;
	}

	public void execute() throws InvalidArgumentException, 
			InsufficientPrivilegeException, ConcurrentUpdateException, 
			DuplicateDataException, DataNotFoundException, CommandException, SystemException {
		// Delegates to the superclass; the override only lists the specific command exceptions in
		// the signature.
		super.execute();
	};

	public void execute(CommandTarget target) 
			throws InvalidArgumentException, InsufficientPrivilegeException, 
			ConcurrentUpdateException, DuplicateDataException, DataNotFoundException,
	        CommandException, SystemException {
		// Same delegation with the given target passed through.
		super.execute(target);
	}

	@Override
	protected void performExecute() 
			throws InvalidArgumentException, InsufficientPrivilegeException, 
			ConcurrentUpdateException, DuplicateDataException, DataNotFoundException, 
			CommandException, SystemException {
		// Fetched on each run rather than stored, so the serializable command keeps no reference
		// to the service.
		SecurityQuestionsPolicyAdministration api = 
			(SecurityQuestionsPolicyAdministration) ComponentUtils
            .getBean("SecurityQuestionsPolicyAdministration");
    	try {
            api.update(
            	PolicyConverter.toRuntimePolicy(this.securityQuestionsPolicyDTO));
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
		// GUID; only null is tested, so empty strings pass.
		if (this.securityQuestionsPolicyDTO == null) {
			return false;
		} else {
			if (this.securityQuestionsPolicyDTO.getGuid() == null) {
				return false;
			}
			if (this.securityQuestionsPolicyDTO.getName() == null) {
				return false;
			}
			if (this.securityQuestionsPolicyDTO.getRealmGuid() == null) {
				return false;
			}
		}

		return true;
	}

	protected boolean hasReturnResult() {
		// performExecute stores nothing, so there is no result to hand back.
		return false;
	}

	public void reset() {
		// With the DTO cleared, isReadyToCallExecute returns false until a new policy is set.
		this.securityQuestionsPolicyDTO = null;

	}

	public void setSecurityQuestionsPolicy(
	        SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO) {
		// Stores the reference as given, so changes the caller makes to the DTO before execution
		// are what update receives.
		this.securityQuestionsPolicyDTO = securityQuestionsPolicyDTO;
	}

	public SecurityQuestionsPolicyDTO getSecurityQuestionsPolicy() {
		return this.securityQuestionsPolicyDTO;
	}

}
