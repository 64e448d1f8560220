/*
 * Command that logs out sessions through the SessionManager bean, chosen by one of three
 * selectors: an array of session ids, a user id, or a principal. It reports no result, so it has
 * no copyResult. When more than one selector is set, performExecute uses only the first non-null
 * one, in the order session ids, user id, principal.
 */
package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.SessionManager;
import com.rsa.security.RSAPrincipal;

public class LogoutCommand 
extends 
TargetableCommand
{
	private static final long serialVersionUID = 3848303599503651762L;
	
	private RSAPrincipal principal = null;
	private String userId = null;
	private String[] sessionIds = null;
	
	public LogoutCommand ()
	{
		// NO-OP
	}
		
	public LogoutCommand (String[] sessionIds)
	{
		this.sessionIds = sessionIds;
	}
	
	
	public LogoutCommand (RSAPrincipal principal)
	{
		this.principal = principal;
	}
	
	public LogoutCommand (String userId)
	{
		this.userId = userId;
	}
	

	public void setPrincipal (RSAPrincipal principal)
	{
		this.principal = principal;
	}
	
	public RSAPrincipal getPrincipal ()
	{
		return this.principal;
	}
		
	public void setSessionIds (String[] sessionIds)
	{
		this.sessionIds = sessionIds;
	}
	
	public String[] getSessionIds ()
	{
		return this.sessionIds;
	}
	
	public void setUserId (String userId)
	{
		this.userId = userId;
	}
	
	public String getUserId ()
	{
		return this.userId;
	}

	@Override
	public void execute ()
	throws 
	CommandException, 
	SystemException
	{
	    super.execute ();
	}
	
	@Override
	public void execute (CommandTarget target)
	throws 
	CommandException, 
	SystemException
	{
	    super.execute (target);
	}
	
	/**
	 * Clears all three selectors, so a reset command fails isReadyToCallExecute.
	 */
	public void reset ()
	{
		this.sessionIds = null;
		this.userId = null;
		this.principal = null;
	}

	@Override
	protected byte getTxOption ()
	{
		return 0;
	}

	@Override
	protected byte getCmdCategory ()
	{
		return 65;
	}

	@Override
	protected boolean isReadyToCallExecute ()
	{
		// Ready when at least one selector is set; which one is actually used is decided in
		// performExecute.
		return (this.sessionIds != null || this.userId != null || this.principal != null);
	}
	
	@Override
	protected boolean hasReturnResult ()
	{
		return false;
	}
	
	@Override
	protected void performExecute ()
	throws 
	CommandException,
	SystemException
	{
		SessionManager sessionMgr = (SessionManager)ComponentUtils.getBean ("SessionManager");
		
		// Order matters here: with sessionIds and userId both set, only the listed ids are logged
		// out and userId is ignored.
		if (this.sessionIds != null)
		{
			sessionMgr.logout (this.sessionIds);
		}
		else if (this.userId != null)
		{
			sessionMgr.logout (this.userId);
		}
		else if (this.principal != null)
		{
			sessionMgr.logout (this.principal);
		}
	}
}
