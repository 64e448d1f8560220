/*
 * Fetches one session by its public id and returns it as a SessionDTO. The nested Executive looks
 * the session up through the SessionManager bean and converts it with Converter.convert(Session).
 * The resulting DTO carries the id cut at the first "-" and only the attributes the manager does
 * not mark as server-only. copyResult copies that DTO from the executed instance into this one.
 */
package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.SessionManager;

public class GetSessionCommand extends TargetableCommand {

	private static final long serialVersionUID = -3328315004844709086L;

	private SessionDTO session = null;
	private String sessionId = null; // public session id

	public GetSessionCommand() {
	}

	public GetSessionCommand(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSession(SessionDTO session) {
		this.session = session;
	}

	public SessionDTO getSession() {
		return this.session;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getSessionId() {
		return this.sessionId;
	}

	public void execute() 
		throws InvalidSessionException, InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

	public void execute(CommandTarget cmdTarget)
    throws InvalidSessionException, InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

	/** clears the input and the result */
	public void reset() {
		this.sessionId = null;
		this.session = null;
	}

	/**
	 * Returns 0 like GetImpersonationTokenCommand, with the shared category 65; the creating and
	 * logout commands return 1.
	 */
	protected byte getTxOption() {
		return 0;
	}

	protected byte getCmdCategory() {
		return 65;
	}

	protected void copyResult(TargetableCommand tc) throws SystemException {
		this.session = ((GetSessionCommand)tc).getSession();
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		
		public static void execute(GetSessionCommand cmd)
	        throws CommandException, SystemException {
			
			try {
				SessionManager sm = (SessionManager) ComponentUtils.getBean("SessionManager");
				// An InvalidSessionException thrown by Converter.convert is also caught below,
				// along with one from getSession.
				cmd.setSession(Converter.convert(sm.getSession(cmd.getSessionId())));
	            return;
			} catch (com.rsa.ims.session.InvalidSessionException e) {
				// Rebuilt without the cause, so the client sees the fixed SESSION_INVALID message.
				throw new InvalidSessionException();
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} 
		}
	}

}
