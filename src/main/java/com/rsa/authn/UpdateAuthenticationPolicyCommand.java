package com.rsa.authn;

import com.rsa.authn.data.AuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command used to update an existing authentication policy
 *
 */
public class UpdateAuthenticationPolicyCommand extends TargetableCommand {
	/**
	 * Serial version identifier 
	 */
	static final long serialVersionUID = -5914259222432003895L;

	/**
	 * A reference to a DTO representing the policy being updated
	 */
	private AuthenticationPolicyDTO authenticationPolicy = null;
	
	/**
	 * Creates an empty command; the policy must be set before execution
	 */
	public UpdateAuthenticationPolicyCommand() {
	}


	/**
	 * Creates command initialized to update the passed in policy
	 * 
	 * @param dto - The DTO which represents the authentication policy which needs to be updated
	 */
	public UpdateAuthenticationPolicyCommand(AuthenticationPolicyDTO dto) {
		// The DTO is held by reference, so changes the caller makes before execution are part of
		// the update.
		this.authenticationPolicy = dto;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	@Override
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, DuplicateDataException,
			ConcurrentUpdateException, DataNotFoundException, CommandException, 
				SystemException {
		super.execute();
	}

	/**
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
												InsufficientPrivilegeException,
												DuplicateDataException,
												ConcurrentUpdateException,
												DataNotFoundException,
												CommandException, SystemException {
	    super.execute(cmdTarget);
    }

	/**
	 * @see com.rsa.command.Command#performExecute()
	 */
	@Override
	protected void performExecute() throws InvalidArgumentException, 
			InsufficientPrivilegeException, DuplicateDataException, 
			ConcurrentUpdateException, DataNotFoundException  {
		
		// Retrieve references to the policy admin bean and the policy converter bean
		AuthenticationPolicyAdministration authPolicyAdmin = 
			(AuthenticationPolicyAdministration) ComponentUtils.getBean("AuthenticationPolicyAdministration");
		
		PolicyConverter policyConverter = 
			(PolicyConverter) ComponentUtils.getBean("PolicyConverter");
		
		// Update the policy using the authentication policy administration bean
		try {
			// Conversion happens inside the try block so the common-layer exceptions it throws are
			// also mapped to command types.
			RuntimeAuthenticationPolicy rtAuthPolicy = policyConverter.toRuntimePolicy(authenticationPolicy);
			// The policy's position is set relative to another policy identified by
			// getPolicyGuidForPosition, together with getPosition.
			authPolicyAdmin.update(rtAuthPolicy, 
							parseGuid(this.authenticationPolicy.getPolicyGuidForPosition()), 
			                this.authenticationPolicy.getPosition());
		}catch(com.rsa.common.InsufficientPrivilegeException e1) {
			throw new InsufficientPrivilegeException(e1);
		} catch (com.rsa.common.InvalidArgumentException e1) {
			throw new InvalidArgumentException(e1);
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		} 
		catch (com.rsa.common.DataNotFoundException e1) {
			throw new DataNotFoundException(e1);
		} catch (com.rsa.common.DuplicateDataException e1) {
			throw new DuplicateDataException(e1);
		}
	}
	

	/**
	 * @see com.rsa.command.Command#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// The DTO, its own guid and its position reference guid must all be non-null; a malformed
		// guid is caught later by parseGuid.
		if(authenticationPolicy == null 
			|| authenticationPolicy.getPolicyGuidForPosition() == null
			|| authenticationPolicy.getGuid() == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Converts an unknown GUID format into the command-layer InvalidArgumentException with code
	 * INVALID_GUID.
	 */
	private GUID parseGuid(String guidString) throws InvalidArgumentException {
		GUID guid = null;
        try {
	        guid = GUID.parse(guidString);
        } catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        }
        return guid;
	}
	
	/**
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		//No result members to copy
	}
	
	/**
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
    protected boolean hasReturnResult() {
		// No result is returned, so copyResult has nothing to copy.
		return false;
	}
	
	/**
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	@Override
    public void reset() {
		// Clears the only argument so a reused command must be given a new policy before it can
		// run.
		this.authenticationPolicy = null;
	}
	
	/**
	 * Gets the authenticationPolicy property.
	 * 
	 * @return Returns a AuthenticationPolicyDTO
	 */
	public AuthenticationPolicyDTO getAuthenticationPolicy() {
		return this.authenticationPolicy;
	}

	/**
	 * Sets the authenticationPolicy property.
	 * 
	 * @param newAuthenticationPolicy The authenticationPolicy to set
	 */
	public void setAuthenticationPolicy(AuthenticationPolicyDTO newAuthenticationPolicy) {
		this.authenticationPolicy = newAuthenticationPolicy;
	}
}
