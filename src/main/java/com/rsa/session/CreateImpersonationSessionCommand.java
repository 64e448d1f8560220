/*
 * Creates a new session from an impersonation token and an optional password, and returns only the
 * new session's id. A caller sets the token (required) and the password, runs execute, then reads
 * getImpersonationSessionId. performExecute hands the command to the nested Executive, which looks
 * up the SessionManager bean and maps its checked exceptions to this package's command exceptions.
 * copyResult moves the id from the executed command instance into this one, so
 * impersonationSessionId is the only output field.
 */
package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;

public class CreateImpersonationSessionCommand extends TargetableCommand {

	private static final long serialVersionUID = -7032147793268874367L;

	/**
	 * Output: the full id of the created session, set by Executive. Unlike Converter's default, it
	 * is not cut at the first "-".
	 */
	private String impersonationSessionId = null;
	private String impersonationToken = null;
	/**
	 * Optional. It is passed on as is, so a null password reaches createImpersonationSession as
	 * null.
	 */
	private String password = null;
	
	public CreateImpersonationSessionCommand() {
	}

	public CreateImpersonationSessionCommand(String impersonationToken) {
		this.impersonationToken = impersonationToken;
	}

	public CreateImpersonationSessionCommand(String impersonationToken, String password) {
		this.impersonationToken = impersonationToken;
		this.password = password;
	}

	public void setImpersonationSessionId(String sessionId) {
		this.impersonationSessionId = sessionId;
	}

	public String getImpersonationSessionId() {
		return impersonationSessionId;
	}

	public void setImpersonationToken(String token) {
		this.impersonationToken = token;
	}

	public String getImpersonationToken() {
		return impersonationToken;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return this.password;
	}

	public void execute() throws InvalidCredentialException, InsufficientPrivilegeException,
			InvalidArgumentException, CredentialAlreadyInUseException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget cmdTarget) throws InvalidCredentialException,
			InsufficientPrivilegeException, InvalidArgumentException, CredentialAlreadyInUseException,
			CommandException, SystemException {

		super.execute(cmdTarget);

	}

	/** clears all inputs and the result */
	public void reset() {
		this.impersonationToken = null;
		this.password  = null;
		this.impersonationSessionId = null;
	}

	/**
	 * Only the token is required; password may stay null.
	 */
	protected boolean isReadyToCallExecute() {
		if (this.impersonationToken == null)
			return false;
		return true;
	}

	/**
	 * Returns 1, like LogoutCommand, while GetSessionCommand and GetImpersonationTokenCommand
	 * return 0.
	 */
	protected byte getTxOption() {
		return 1;
	}

	protected byte getCmdCategory() {
		return 65;
	}

	protected void copyResult(TargetableCommand tc) throws SystemException {
		this.impersonationSessionId = ((CreateImpersonationSessionCommand) tc).getImpersonationSessionId();
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {

		public static void execute(CreateImpersonationSessionCommand cmd) throws CommandException, SystemException {
			try {
				SessionManager sm = (SessionManager) ComponentUtils.getBean("SessionManager");
				Session session = sm.createImpersonationSession(cmd.getImpersonationToken(), cmd.getPassword());
				cmd.setImpersonationSessionId(session.getId());
			} catch (com.rsa.ims.session.InvalidCredentialException e) {
				// The credential and concurrent-limit failures are rebuilt with their no-argument
				// constructors. The IMS cause is dropped and the fixed message and key are used
				// instead, SESSION_CREDENTIAL_INVALID here and SESSION_CONCURRENT_LIMIT_EXCEEDED
				// below.
				throw new InvalidCredentialException();
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (GUID.UnknownGUIDTypeException e) {
				// An unrecognised GUID type is reported as an invalid argument that carries the
				// original message and the INVALID_GUID key, with no parameters.
				throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", null);
			} catch (com.rsa.ims.session.CredentialAlreadyInUseException e) {
				throw new CredentialAlreadyInUseException();
			}
		}
	}
}
