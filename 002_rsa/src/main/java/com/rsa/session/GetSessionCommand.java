/*
 * Command that fetches one session by id from the SessionManager bean and stores it as a
 * SessionDTO built by Converter.convert. As a result, the stored id is cut at its first '-' and
 * server-only attributes are left out. performExecute runs the nested Executive, and copyResult
 * takes the DTO from another instance of this command.
 */
package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.SessionManager;

public class GetSessionCommand 
extends 
TargetableCommand
{
	private static final long serialVersionUID = -3328315004844709086L;
	
	/**
	 * Result, null until execute or copyResult fills it.
	 */
	private SessionDTO session = null;
	private String sessionId = null;
	
	
	
	public GetSessionCommand ()
	{
	}
	
	public GetSessionCommand (String sessionId)
	{
		this.sessionId = sessionId;
	}
	
	public void setSession (SessionDTO session)
	{
		this.session = session;
	}
	
	public SessionDTO getSession ()
	{
		return this.session;
	}
	
	public void setSessionId (String sessionId)
	{
		this.sessionId = sessionId;
	}
	
	public String getSessionId ()
	{
		return this.sessionId;
	}
	
	@Override
	public void execute ()
	throws 
	InvalidSessionException, 
	InsufficientPrivilegeException, 
	CommandException, 
	SystemException
	{
	    super.execute ();
	}
	
	@Override
	public void execute (CommandTarget target)
	throws 
	InvalidSessionException, 
	InsufficientPrivilegeException, 
	CommandException, 
	SystemException
	{
	    super.execute (target);
	}
	
	/**
	 * Clears both the input id and the result.
	 */
	public void reset ()
	{
		this.sessionId = null;
		this.session = null;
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
	protected void copyResult (TargetableCommand cmd)
	throws SystemException 
	{
		// Only the DTO is copied; the cast fails with ClassCastException if cmd is another command
		// type.
		this.session = ((GetSessionCommand)cmd).session;
	}
	
	@Override
	protected void performExecute ()
	throws 
	CommandException,
	SystemException
	{
		Executive.execute (this);
	}
	
	private final static class Executive
	{
		public static void execute (GetSessionCommand command)
		throws 
		CommandException,
		SystemException
		{
			try
			{
				SessionManager sessionMgr = (SessionManager)ComponentUtils.getBean ("SessionManager");
			    
				// An InvalidSessionException can come from this lookup or from the conversion
				// below. Both reach the same catch and are rethrown without their cause.
				com.rsa.ims.session.Session session = sessionMgr.getSession (command.getSessionId ());
				
			    command.setSession (Converter.convert (session));
			}
			catch (com.rsa.ims.session.InvalidSessionException e)
			{
				throw new InvalidSessionException ();
			}
			catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				throw new InsufficientPrivilegeException (e);
			}
		}
	}
	
}
