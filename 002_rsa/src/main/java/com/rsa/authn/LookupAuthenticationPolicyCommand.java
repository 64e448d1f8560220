/*
 * Reads one authentication policy by GUID. The string set on the command is parsed and looked up
 * through the AuthenticationPolicyAdministration bean's lookupWithPosition, and the runtime policy
 * is converted into an AuthenticationPolicyDTO held on the command. Four kinds of
 * administration-layer failure are translated into command-layer exceptions. hasReturnResult
 * returns true, so the command declares a result, and copyResult moves that result over from
 * another instance.
 */
package com.rsa.authn;

import com.rsa.authn.data.AuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.components.ComponentUtils;

public final class LookupAuthenticationPolicyCommand extends TargetableCommand {
    static final long serialVersionUID = 7784585754388560029L;

    protected byte getCmdCategory() {
        return 66;
    }

    protected byte getTxOption() {
        return 0;
    }

    public void execute()
            throws InvalidArgumentException,
            DataNotFoundException,
            InsufficientPrivilegeException,
            CommandException,
            SystemException {
        super.execute();
    }

    public void execute(CommandTarget ct)
            throws InvalidArgumentException,
            DataNotFoundException,
            InsufficientPrivilegeException,
            CommandException,
            SystemException {
        super.execute(ct);
    }

    protected void performExecute()
            throws InvalidArgumentException,
            DataNotFoundException,
            InsufficientPrivilegeException {

        AuthenticationPolicyAdministration admin =
                (AuthenticationPolicyAdministration) ComponentUtils.getBean("AuthenticationPolicyAdministration");

        RuntimeAuthenticationPolicy authenticationPolicy = null;
        try {
            // An unknown GUID type becomes InvalidArgumentException with code INVALID_GUID and no
            // cause. A missing policy, a privilege problem and other argument errors keep their
            // cause in DataNotFoundException, InsufficientPrivilegeException and
            // InvalidArgumentException. The com.rsa.common types are fully qualified because the
            // command-layer classes with the same simple names are imported.
            authenticationPolicy = admin.lookupWithPosition(GUID.parse(this.guid));
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }

        // Both assignments run only after a successful lookup, so a failed lookup leaves the
        // previous result in the field.
        this.authenticationPolicy = new AuthenticationPolicyDTO();
        this.authenticationPolicy = PolicyConverter.toPolicyDTO(authenticationPolicy);
    }

    /**
     * Only null counts as missing, so an empty string reaches GUID.parse in performExecute.
     */
    protected boolean isReadyToCallExecute() {
        if (this.guid == null) {
            return false;
        }
        return true;
    }

    /**
     * Takes only the policy DTO reference from the given instance and leaves this instance's GUID
     * in place. Any other class fails the cast.
     */
    protected void copyResult(TargetableCommand targetableCommand) {
        this.authenticationPolicy =
                ((LookupAuthenticationPolicyCommand) targetableCommand).authenticationPolicy;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Clears input and result together, so a reused instance reports not ready until setGuid is
     * called again.
     */
    public void reset() {
        this.guid = null;
        this.authenticationPolicy = null;
    }

    public AuthenticationPolicyDTO getAuthenticationPolicy() {
        return this.authenticationPolicy;
    }

    public void setAuthenticationPolicy(AuthenticationPolicyDTO policy) {
        this.authenticationPolicy = policy;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * Both fields start null. The single-argument constructor sets only guid, and the result is
     * filled in by execution or copyResult.
     */
    private String guid = null;
    private AuthenticationPolicyDTO authenticationPolicy = null;

    public LookupAuthenticationPolicyCommand() {
    }

    public LookupAuthenticationPolicyCommand(String guid) {
        this.guid = guid;
    }
}
