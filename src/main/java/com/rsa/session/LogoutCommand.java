/*
 * Ends sessions on the server, chosen by one of three targets: explicit session ids, a user id, or
 * a principal. Unlike the other session commands it has no nested Executive. performExecute calls
 * the SessionManager directly and passes its exceptions through without translating them, and
 * since hasReturnResult is false, nothing is copied back.
 */
package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.SessionManager;
import com.rsa.security.RSAPrincipal;

public class LogoutCommand extends TargetableCommand {

	private static final long serialVersionUID = 3848303599503651762L;
	
	private RSAPrincipal principal = null;
    private String userId = null;
    private String[] sessionIds = null;
    
    public LogoutCommand() {
    }
    
	public LogoutCommand(String[] sessionIds) {
		this.sessionIds = sessionIds;
	}
	
	public LogoutCommand(String userId) {
		this.userId = userId;
	}
    
	public LogoutCommand(RSAPrincipal principal) {
		this.principal = principal;
	}

	public void setPrincipal(RSAPrincipal principal){
		this.principal = principal;
	}

	public RSAPrincipal getPrincipal(){
		return this.principal;
	}
	
	public void setSessionIds(String[] sessionIds){
		this.sessionIds = sessionIds;
	}
	
	public String[] getSessionIds(){
		return this.sessionIds;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}
	
	public String getUserId(){
		return this.userId;
	}
	
	public void execute() 
		throws CommandException, SystemException {
        super.execute();
    }

	public void execute(CommandTarget cmdTarget)
    throws CommandException, SystemException {
        super.execute(cmdTarget);
    }

	/** clears all logout targets */
	public void reset() {
		this.sessionIds = null;
		this.userId = null;
		this.principal = null;
	}

	protected byte getTxOption() {
		return 1;
	}

	protected byte getCmdCategory() {
		return 65;
	}
	

	/**
	 * Ready when at least one target is set; an empty sessionIds array counts as set.
	 */
	protected boolean isReadyToCallExecute() {
		if (this.sessionIds == null && this.userId == null && this.principal == null)
			return false;
		return true;
	}

	protected boolean hasReturnResult() {
		return false;
	}
		
	protected void performExecute() throws CommandException, SystemException {
		SessionManager sm = (SessionManager) ComponentUtils.getBean("SessionManager");
		// Only one target is used, checked in the order session ids, user id, principal. If
		// several are set, the later ones are ignored.
		if(this.sessionIds != null){
			sm.logout(this.sessionIds);
		}else if(this.userId != null){
			sm.logout(this.userId);
		}else if(this.principal != null){
			sm.logout(this.principal);
		}
	}

}
