/*
 * Changes a user's password. performExecute parses identitySourceGuid and looks the identity
 * source up through IdentitySourceAdministration.trustedLookup. It then passes that source's GUID,
 * loginuid and both passwords to UserPasswordManagement.changePassword. The four inputs are set
 * through validator-annotated setters and cleared together by reset. Failed authentication becomes
 * a ChangePasswordCommandException, a DataNotFoundException from either call is rewrapped, and an
 * unparseable GUID becomes an InvalidArgumentException that carries the rejected string.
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
	
	/**
	 * The user's existing password
	 */
	private String oldPassword;

	/**
	 * The user's replacement password
	 */
	private String newPassword;
	
	/**
	 * The loginuid of the account
	 */
	private String loginuid;

	/**
	 * The Identity Source GUID that owns the account
	 */
	private String identitySourceGuid;
	
	/**
	 * Clears all four inputs, both passwords included, so a reused instance keeps none of them.
	 */
	public void reset() {
		oldPassword = null;
		newPassword = null;
		loginuid = null;
		identitySourceGuid = null;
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

	// Override to add declared exceptions.
	@Override
	public void execute() throws ChangePasswordCommandException, DataNotFoundException, InvalidArgumentException, PasswordPolicyViolationException, CommandException, SystemException {
		super.execute();
	}

	// Override to add declared exceptions.
	@Override
	public void execute(CommandTarget target) throws ChangePasswordCommandException, DataNotFoundException, InvalidArgumentException, PasswordPolicyViolationException, CommandException, SystemException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		// Both beans are looked up by type here, not by name.
		IdentitySourceAdministration identitySourceAdministration = ComponentUtils.getBean(IdentitySourceAdministration.class);
		UserPasswordManagement userPasswordManagement = ComponentUtils.getBean(UserPasswordManagement.class);
		try {
			// GUID.parse runs before the lookup, so a malformed string fails with
			// UnknownGUIDTypeException before the identity source is touched.
			IdentitySource identitySource = identitySourceAdministration.trustedLookup(GUID.parse(identitySourceGuid));
			
			// The GUID passed on comes from the looked-up identity source, not from a second parse
			// of the input string.
			userPasswordManagement.changePassword(identitySource.getGuid(), loginuid, oldPassword, newPassword);
		} catch (AuthenticationException e) {
			// No cause is attached, so callers see only the command exception type.
			throw new ChangePasswordCommandException();
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			// Uses the parse failure's localized message with code INVALID_GUID, and adds the
			// rejected GUID string as an argument.
			throw new InvalidArgumentException(e.getLocalizedMessage(), "INVALID_GUID", identitySourceGuid);
		}
	}

}
