/*
 * Asks the SessionManager for an impersonation token valid for a given duration, optionally for a
 * specific session and guarded by a password. A caller sets duration (needed) and optionally
 * sessionId and password, runs execute, then reads getImpersonationToken. The nested Executive
 * fills in the token on the command it receives, and copyResult copies it from that executed
 * instance into this one. IMS session exceptions are mapped to this package's
 * InvalidSessionException and NoCredentialsException, and common privilege and argument exceptions
 * to the command-layer ones.
 */
package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.SessionManager;

public class GetImpersonationTokenCommand extends TargetableCommand {

	private static final long serialVersionUID = 7044884513365578116L;
	
	/**
	 * Output only. Any value set before execute is overwritten by Executive on success.
	 */
	private String impersonationToken = null; 
	private String password = null;
	/**
	 * May stay null, as the duration-only constructors leave it, and Executive passes it on
	 * unchanged.
	 */
	private String sessionId = null;
	/**
	 * Zero is treated as unset by isReadyToCallExecute, so reset also makes the command not ready.
	 */
	private long duration = 0;
	
	public GetImpersonationTokenCommand() {
	}
    
	public GetImpersonationTokenCommand(String sessionId, long duration) {
		this.sessionId = sessionId;
		this.duration = duration;
	}

	public GetImpersonationTokenCommand(String sessionId, long duration, String password) {
		this.sessionId = sessionId;
		this.duration = duration;
		this.password = password;
	}

	public GetImpersonationTokenCommand(long duration) {
		this.duration = duration;
	}

	public GetImpersonationTokenCommand(long duration, String password) {
		this.duration = duration;
		this.password = password;
	}

	public void setDuration(long duration){
		this.duration = duration;
	}

	public long getDuration(){
		return this.duration;
	}

	public void setImpersonationToken(String token){
		this.impersonationToken = token;
	}
	
	public String getImpersonationToken(){
		return this.impersonationToken;
	}
	
	public void setPassword(String password){
		this.password = password;
	}

	public String getPassword(){
		return this.password;
	}
	
	public void setSessionId(String sessionId){
		this.sessionId = sessionId;
	}

	public String getSessionId(){
		return this.sessionId;
	}
	
	public void execute() 
		throws InvalidSessionException, NoCredentialsException,
		InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

	public void execute(CommandTarget cmdTarget)
    throws InvalidSessionException, NoCredentialsException,
    InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

	/** clears all inputs and the result */
	public void reset() {
		this.sessionId = null;
		this.duration = 0;
		this.password = null;
		this.impersonationToken = null;
	}

	protected boolean isReadyToCallExecute() {
		// Only zero is rejected. Any other value, negative included, counts as ready, and
		// sessionId and password are not checked.
		if(this.duration == 0)
			return false;
		return true;
	}

	protected byte getTxOption() {
		return 0;
	}

	protected byte getCmdCategory() {
		return 65;
	}

	protected void copyResult(TargetableCommand tc) throws SystemException {
		this.impersonationToken = ((GetImpersonationTokenCommand)tc).getImpersonationToken();
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		
		public static void execute(GetImpersonationTokenCommand cmd)
	        throws CommandException, SystemException {
			
			try {
				SessionManager sm = (SessionManager) ComponentUtils.getBean("SessionManager");
				// The arguments go to the manager in the order session id, duration, password.
				cmd.setImpersonationToken(sm.getImpersonationToken(cmd.getSessionId(), cmd.getDuration(), cmd.getPassword()));
	            return;
			} catch (com.rsa.ims.session.InvalidSessionException e) {
				// The IMS exception is not chained; the default message and SESSION_INVALID key
				// replace it. NoCredentialsException below is built the same way.
				throw new InvalidSessionException();
			} catch (com.rsa.ims.session.NoCredentialsException e) {
				throw new NoCredentialsException();
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} 
		}
	}

}
