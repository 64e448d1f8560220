/*
 * Fetches the security questions policy that applies to one realm. The realm GUID string set on
 * the command is parsed and passed to the SecurityQuestionsPolicyAdministration bean's
 * searchRealm, and the returned runtime policy is converted into a single DTO kept on the command.
 * Errors from the com.rsa.common layer are translated into the command-layer exceptions declared
 * on execute, so callers see only InsufficientPrivilegeException, InvalidArgumentException,
 * CommandException or SystemException. reset clears both the input and the result so the instance
 * can be reused.
 */
package com.rsa.authn;

import com.rsa.authn.data.SecurityQuestionsPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

public class GetRealmSecurityQuestionsPolicyCommand extends TargetableCommand {
    static final long serialVersionUID = 0L;

    protected byte getCmdCategory() {
        return 66;
    }

    protected byte getTxOption() {
        return 0;
    }

    public void execute()
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            CommandException,
            SystemException {

        super.execute();
    }

    public void execute(CommandTarget ct)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            CommandException,
            SystemException {

        super.execute(ct);
    }

    protected void performExecute()
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            CommandException {

        // The administration bean is fetched by name on every run and is not stored on the
        // command.
        SecurityQuestionsPolicyAdministration admin =
                (SecurityQuestionsPolicyAdministration) ComponentUtils.getBean("SecurityQuestionsPolicyAdministration");

        RuntimeSecurityQuestionsPolicy policy = null;

        try {
            // Three failures are mapped. A privilege error keeps its cause inside the
            // command-layer InsufficientPrivilegeException. An unrecognised GUID type becomes a
            // fresh InvalidArgumentException with code INVALID_GUID and no cause. Any other
            // argument error is wrapped with its cause.
            policy = admin.searchRealm(GUID.parse(this.realmGuid));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }

        // Only reached when searchRealm returned without throwing. Whatever it returned is handed
        // to the converter as is, and the converted DTO replaces any earlier result.
        this.securityQuestionsPolicyDTO = PolicyConverter.toPolicyDTO(policy);
    }

    /**
     * The check is for null only. Whether the string is a well-formed GUID is first tested when
     * GUID.parse runs in performExecute.
     */
    protected boolean isReadyToCallExecute() {
        if (this.realmGuid == null) {
            return false;
        }
        return true;
    }

    /**
     * Copies only the policy DTO reference from the given instance; the realm GUID here is not
     * changed. The argument must be the same class or the cast throws ClassCastException.
     */
    protected void copyResult(TargetableCommand targetableCommand) {
        this.securityQuestionsPolicyDTO =
                ((GetRealmSecurityQuestionsPolicyCommand) targetableCommand).securityQuestionsPolicyDTO;
    }

    public void reset() {
        this.realmGuid = null;
        this.securityQuestionsPolicyDTO = null;
    }

    public SecurityQuestionsPolicyDTO getSecurityQuestionsPolicy() {
        return this.securityQuestionsPolicyDTO;
    }

    public void setSecurityQuestionsPolicy(SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO) {
        this.securityQuestionsPolicyDTO = securityQuestionsPolicyDTO;
    }

    public void setRealmGuid(String guid) {
        this.realmGuid = guid;
    }

    @GUIDValidator
    public String getRealmGuid() {
        return this.realmGuid;
    }

    /**
     * Both fields start null, so an instance built with the no-argument constructor is not ready
     * until setRealmGuid supplies a value.
     */
    private String realmGuid = null;
    private SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO = null;

    public GetRealmSecurityQuestionsPolicyCommand() {
    }

    public GetRealmSecurityQuestionsPolicyCommand(String realmGuid) {
        this.realmGuid = realmGuid;
    }
}
