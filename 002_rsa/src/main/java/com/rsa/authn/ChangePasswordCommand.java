/*
 * Runs a password change for one login in one identity source as a command. The setters collect
 * the login id, the old and new passwords and the source GUID string. performExecute resolves the
 * source by that GUID and passes the change to UserPasswordManagement. It rethrows authentication,
 * lookup and GUID-parsing failures as command-layer exceptions. reset clears all four inputs, so
 * they must be set again before the command is reused.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.PasswordPolicyViolationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.StringValidator;
import com.rsa.ims.components.ComponentUtils;

public class ChangePasswordCommand extends TargetableCommand {
    private static final long serialVersionUID = 1L;

    private String loginuid;

    private String oldPassword;

    private String newPassword;

    /**
     * Kept as text and parsed only in performExecute, so a malformed value shows up there as an
     * InvalidArgumentException rather than in the setter.
     */
    private String identitySourceGuid;

    /**
     * Nulls the passwords along with the ids, so no credential stays on the instance after a
     * reset.
     */
    public void reset() {
        oldPassword=null;
        newPassword=null;
        loginuid=null;
        this.identitySourceGuid =null;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    @StringValidator
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    @StringValidator
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getLoginuid() {
        return loginuid;
    }

    @StringValidator
    public void setLoginuid(String loginuid) {
        this.loginuid = loginuid;
    }

    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    @GUIDValidator
    public void setIdentitySourceGuid(String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }

    /**
     * Only delegates to the superclass; the override exists to declare the specific exception
     * types callers of this command may need to catch.
     */
    @Override
    public void execute()
            throws ChangePasswordCommandException, DataNotFoundException,
            InvalidArgumentException, PasswordPolicyViolationException,
            CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target)
            throws ChangePasswordCommandException, DataNotFoundException,
            InvalidArgumentException, PasswordPolicyViolationException,
            CommandException, SystemException {
        super.execute(target);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {

        // Both collaborators come from ComponentUtils on each run rather than being held in
        // fields.
        IdentitySourceAdministration identitySourceAdministration=(IdentitySourceAdministration)ComponentUtils.getBean(IdentitySourceAdministration.class);
        UserPasswordManagement userPasswordManagement=(UserPasswordManagement)ComponentUtils.getBean(UserPasswordManagement.class);
        try {
            // The change below uses the GUID from the looked-up source, not the parsed input, so
            // an unknown GUID fails here before any password is touched.
            IdentitySource is=identitySourceAdministration.trustedLookup(GUID.parse(identitySourceGuid));
            userPasswordManagement.changePassword(is.getGuid(),loginuid, oldPassword, newPassword);
        } catch (AuthenticationException e) {
            // Discards the cause, so every authentication failure reaches the caller only as the
            // fixed ACCESS_DENIED exception.
            throw new ChangePasswordCommandException();
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // Uses the message key INVALID_GUID and passes the raw input string as its only
            // parameter, so the message can show the rejected value.
            throw new InvalidArgumentException(e.getLocalizedMessage(), "INVALID_GUID", new Object[] {identitySourceGuid});
        }
    }
}
