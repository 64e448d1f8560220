/*
 * Updates an existing authentication policy and its place in the policy ordering. performExecute
 * fetches the AuthenticationPolicyAdministration bean, converts the DTO to a runtime policy with
 * PolicyConverter, parses the DTO's position-reference GUID with parseGuid, and passes both, plus
 * the DTO's position, to update. The DTO is the only state: the constructor or setter fills it,
 * reset clears it, and isReadyToCallExecute reports whether it holds the fields performExecute
 * reads. Checked exceptions from the administration layer come back out as the command-package
 * exceptions of the same names, and the command returns no result.
 */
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
import com.rsa.ims.components.ComponentUtils;

/**
* Used to Update Authentication policy.
* <ul>
* <li>The Authentication Policy GUID and policy guid for position are required</li>
* </ul>
* 
*/
public class UpdateAuthenticationPolicyCommand extends TargetableCommand {

    /**
     * Serialization version for this command; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    static final long serialVersionUID = -5914259222432003895L;

    /**
     * The policy to update, carrying its own GUID, the GUID of the policy it is positioned
     * against, and its position; null until set and again after reset.
     */
    private AuthenticationPolicyDTO authenticationPolicy = null;

    /**
     * Constructor for UpdateAuthenticationPolicyCommand.
     */
    public UpdateAuthenticationPolicyCommand() {
    }

    /**
     * Constructor with parameters.
     * 
     * @param authenticationPolicy -
     *            AuthenticationPolicy
     */
    public UpdateAuthenticationPolicyCommand(
            AuthenticationPolicyDTO authenticationPolicy) {
        this.authenticationPolicy = authenticationPolicy;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws InvalidArgumentException,
            InsufficientPrivilegeException, DuplicateDataException,
            ConcurrentUpdateException, DataNotFoundException,
            CommandException, SystemException {
        // Delegates unchanged to the superclass; the override only redeclares the specific command
        // exceptions so callers see them in the signature.
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget target)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, ConcurrentUpdateException,
            DataNotFoundException, CommandException, SystemException {
        // Same delegation as execute(), but with the given target passed through; only the throws
        // clause differs from the inherited method.
        super.execute(target);
    }

    /**
     * Empty because there is nothing to copy: performExecute stores no result and hasReturnResult
     * returns false.
     */
    protected void copyResult(TargetableCommand targetCommand) {
    }    
    
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, ConcurrentUpdateException, DataNotFoundException {
        AuthenticationPolicyAdministration api = (AuthenticationPolicyAdministration) ComponentUtils
                .getBean("AuthenticationPolicyAdministration");
        try {
            // Arguments are evaluated left to right, so the DTO is converted before the position
            // GUID is parsed; if parsing throws, update is never called.
            api.update(PolicyConverter.toRuntimePolicy(authenticationPolicy), 
                                parseGuid(authenticationPolicy.getPolicyGuidForPosition()), 
                                authenticationPolicy.getPosition());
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
        // performExecute dereferences the DTO and parses its position GUID with no checks of its
        // own, so this returns false when the DTO, its position GUID or its GUID is null; the
        // position value is not checked here.
        if (authenticationPolicy == null || authenticationPolicy.getPolicyGuidForPosition() == null
                || authenticationPolicy.getGuid() == null) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * Parses a string into a GUID.
     * 
     * @param guid
     *            the string to parse
     * @return GUID After parsing operation, guid is returned.
     * @throws InvalidArgumentException
     *             upon unknown GUID type
     */
    private GUID parseGuid(String guid) throws InvalidArgumentException {
        // Parses the string and converts GUID.UnknownGUIDTypeException into an
        // InvalidArgumentException with message "Invalid GUID" and code INVALID_GUID, without
        // passing on the caught exception.
        GUID result = null;
        try {
            result = GUID.parse(guid);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // With the DTO cleared, isReadyToCallExecute returns false until a new policy is set.
        this.authenticationPolicy = null;
    }

    /**
     * Gets the authentication policy
     */
    public AuthenticationPolicyDTO getAuthenticationPolicy() {
        return authenticationPolicy;
    }

    /**
     * Sets the authentication policy
     * 
     * @param authenticationPolicy
     */
    public void setAuthenticationPolicy(
            AuthenticationPolicyDTO authenticationPolicy) {
        // Stores the reference as given, so changes the caller makes to the DTO before execution
        // are what gets sent to update.
        this.authenticationPolicy = authenticationPolicy;
    }

}
