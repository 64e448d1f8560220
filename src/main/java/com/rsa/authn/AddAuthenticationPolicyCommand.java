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
 * Command bean used to add a new authentication policy.
 * Required inputs - authenticationPolicy.realmGuid
 *                 - authenticationPolicy.policyGuidForPosition
 *                 - authenticationPolicy.position
 * Outputs - guid
 */
public final class AddAuthenticationPolicyCommand extends TargetableCommand {

	static final long serialVersionUID = 2377315008832618642L;

	private AuthenticationPolicyDTO authenticationPolicy = null;
	private String guid = null;

	/**
	 * Constructor of this class.
	 */
	public AddAuthenticationPolicyCommand() {
		
	}

	/**
	 * Constructs a <code>AddAuthenticationPolicyCommand</code> instance. The
	 * constructed instance would be used to add to the runtime system an
	 * authentication policy as described by the <code>AuthenticationPolicyDTO</code> 
	 * 
	 * @param dto
	 */
	public AddAuthenticationPolicyCommand(final AuthenticationPolicyDTO dto) {
		authenticationPolicy = dto;
	}

    /**
     * Executes the command
     *
     * @throws CommandException if an unexpected error occurs
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DuplicateDataException
     * @throws ConcurrentUpdateException
     */
	public void execute() 
		throws DataNotFoundException, InvalidArgumentException, 
			InsufficientPrivilegeException, DuplicateDataException, 
			ConcurrentUpdateException, CommandException, SystemException {
        super.execute();
	}

    /**
     * Executes the command for the specified command target.
     *
     * @param cmdTarget the <code>CommandTarget</code> against which the command is executed.
     *
     * @throws CommandException if an unexpected error occurs
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DuplicateDataException
     * @throws ConcurrentUpdateException
     */
	public void execute(final CommandTarget cmdTarget) 
		throws DataNotFoundException, InvalidArgumentException, 
			InsufficientPrivilegeException, DuplicateDataException, 
			ConcurrentUpdateException, CommandException, SystemException{
		super.execute(cmdTarget);
	}

	/**
	 * Performs the action of adding a new authentication policy. On success
	 * the GUID of the newly added authentication policy is stored internally
	 * in this object.
	 */
	protected void performExecute()
		throws DataNotFoundException, InvalidArgumentException, 
			InsufficientPrivilegeException, DuplicateDataException, 
			ConcurrentUpdateException{
		AuthenticationPolicyAdministration authPolicyAdmin = (AuthenticationPolicyAdministration)
		ComponentUtils.getBean("AuthenticationPolicyAdministration");
		PolicyConverter policyConverter = (PolicyConverter)
		ComponentUtils.getBean("PolicyConverter");
		
		RuntimeAuthenticationPolicy rtAuthPolicy = null;
		try{
			// The DTO is converted first, so conversion errors surface as InvalidArgumentException
			// before anything is added.
			rtAuthPolicy = policyConverter.toRuntimePolicy(authenticationPolicy);
			// The new policy is placed next to the policy named by policyGuidForPosition, on the
			// side given by position.
			guid = authPolicyAdmin.add(rtAuthPolicy, parseGuid(authenticationPolicy.getPolicyGuidForPosition()), 
					authenticationPolicy.getPosition()).getTypedGuid();
		}
		catch(com.rsa.common.DataNotFoundException e1){
			throw new DataNotFoundException(e1);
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
		catch(com.rsa.common.ConcurrentUpdateException e){
			throw new ConcurrentUpdateException(e);
		}
	}

	/**
	 * Turns an unparseable GUID string into InvalidArgumentException with the code INVALID_GUID.
	 */
	private GUID parseGuid(final String guidString) throws InvalidArgumentException {
		GUID g = null;

		try {
            g = GUID.parse2(guidString);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		}

		return g;
	}

	/**
	 * Determine if we've got enough data to call execute().
	 * This bean requires that the authenticationPolicy.realmGuid, authenticationPolicy.position and 
	 * authenticationPolicy.policyGuidForPosition inputs be set.
	 *
	 * @return
	 */
	protected boolean isReadyToCallExecute() {
		// The realm GUID is checked here even though performExecute never reads it directly.
		if((authenticationPolicy == null) || (authenticationPolicy.getPolicyGuidForPosition() == null)
				 || authenticationPolicy.getRealmGuid() == null){
			return false;
		}

		return isPositionValueValid();
	}
	
	private boolean isPositionValueValid(){
		int position = authenticationPolicy.getPosition();
		
		boolean result = true;
		// Only -1 and 1 are accepted; for example 0 or 2 leave the command not ready.
		if(position != -1 && position != 1){
			result = false;
		}
		
		return result;
	}

	/**
	 * Transfers the output from the given TargetableCommand into this one.
	 * 
	 * @param tc the command containing the output of the command
	 */
	protected void copyResult(final TargetableCommand tc) {
		// Only the guid output is copied; the input DTO stays as it was set on this command.
		final AddAuthenticationPolicyCommand result = (AddAuthenticationPolicyCommand) tc;
		guid = result.guid;
	}

	/**
	 * Resets all of the outputs to null.
	 */
	public void reset() {
		authenticationPolicy = null;		
		guid = null;
	}

	/**
	 * Returns the <code>AuthenticationPolicyDTO</code> object representing 
	 * an authentication policy object to be used by this command to add 
	 * a new authentication policy.
	 * 
	 * @return The authentication policy object to be added.
	 */
	public AuthenticationPolicyDTO getAuthenticationPolicy() {
		return authenticationPolicy;
	}
	
	/**
	 * This sets the <code>AuthenticationPolicyDTO</code> object
	 * to be used by this command to add the authentication policy 
	 * described by this parameter. Note that this is a required parameter, and
	 * this field has to be set before calling execute.
	 * The position parameter in the DTO must be set to either -1 or 1, otherwise the command
	 * is not ready to execute.
	 * The policy is placed relative to the policy corresponding to policyGuidForPosition.
	 * 
	 * @param newAuthenticationPolicy The authentication policy to be added.
	 */
	public void setAuthenticationPolicy( final AuthenticationPolicyDTO newAuthenticationPolicy) {
		authenticationPolicy = newAuthenticationPolicy;
	}

	/**
	 * Returns the GUID of the authentication policy that this command added. The GUID is set on
	 * this command object only if the execute() was called, and that the execute passes.
	 * 
	 * @return The GUID of the added authentication policy.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * This method sets the internal value of GUID.
	 * 
	 * @param guid GUID to be assigned to this command object.
	 */
	public void setGuid( final String guid) {
		this.guid = guid;
	}
}
