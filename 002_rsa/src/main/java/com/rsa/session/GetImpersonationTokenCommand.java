/*
 * Command that asks the SessionManager bean for an impersonation token for a session, valid for a
 * given duration and optionally checked against a password, and keeps the returned token as its
 * result. Constructors let the session id be omitted, and in that case null is passed to the
 * manager. performExecute delegates to the nested Executive, which maps session-layer exceptions
 * onto this package's and the command layer's exception types. copyResult pulls the token from
 * another instance of the same command.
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

public class GetImpersonationTokenCommand 
extends 
TargetableCommand
{
	private static final long serialVersionUID = 7044884513365578116L;

	private String impersonationToken = null;
	private String password = null;
	private String sessionId = null;
	/**
	 * 0 means unset, and isReadyToCallExecute rejects it.
	 */
	private long duration = 0;
	

	public GetImpersonationTokenCommand ()
	{
	}
	
	public GetImpersonationTokenCommand (String sessionId, long duration)
	{
		this.sessionId = sessionId;
		this.duration = duration;
	}
	
	public GetImpersonationTokenCommand (
		String sessionId,
		long duration,
		String password
	)
	{
		this.sessionId = sessionId;
		this.duration = duration;
		this.password = password;
	}
	
	public GetImpersonationTokenCommand (long duration)
	{
		this.duration = duration;
	}
	
	public GetImpersonationTokenCommand (
		long duration,
		String password
	)
	{
		this.duration = duration;
		this.password = password;
	}
	
	public void setDuration (long duration)
	{
		this.duration = duration;
	}
	
	public long getDuration ()
	{
		return this.duration;
	}
	
	public void setImpersonationToken (String token)
	{
		this.impersonationToken = token;
	}
	
	public String getImpersonationToken ()
	{
		return this.impersonationToken;
	}
	
	public void setPassword (String p)
	{
		this.password = p;
	}
	
	public String getPassword ()
	{
		return this.password;
	}
	
	public void setSessionId (String id)
	{
		this.sessionId = id;
	}
	
	public String getSessionId ()
	{
		return this.sessionId;
	}
	
	
	/**
	 * Redeclared so the signature lists the checked exceptions this command can raise; the body
	 * only delegates to the superclass.
	 */
	@Override
	public void execute ()
	throws 
	InvalidSessionException, 
	NoCredentialsException, 
	InsufficientPrivilegeException, 
	InvalidArgumentException, 
	CommandException, 
	SystemException
	{
	    super.execute ();
	}
	
	@Override
	public void execute (CommandTarget target)
	throws 
	InvalidSessionException, 
	NoCredentialsException, 
	InsufficientPrivilegeException, 
	InvalidArgumentException, 
	CommandException, 
	SystemException
	{
	    super.execute (target);
	}
	
	
	/**
	 * Puts duration back to 0, so a reset command fails isReadyToCallExecute until a new duration
	 * is set.
	 */
	public void reset ()
	{
		this.sessionId = null;
		this.duration = 0;
		this.password = null;
		this.impersonationToken = null;
	}
	
	@Override
	protected boolean isReadyToCallExecute ()
	{
		// Duration is the only required input. sessionId and password may stay null, and any
		// non-zero value passes, including a negative one such as -5.
		return (this.duration != 0);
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
		// The cast requires cmd to be a GetImpersonationTokenCommand; only the token is taken
		// over.
		impersonationToken = ((GetImpersonationTokenCommand)cmd).impersonationToken;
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
		public static void execute (GetImpersonationTokenCommand command)
		throws 
		CommandException,
		SystemException
		{
			try
			{
				SessionManager sessionMgr = (SessionManager)ComponentUtils.getBean ("SessionManager");
			    
			    command.setImpersonationToken (
			        sessionMgr.getImpersonationToken (
			            command.getSessionId (),
			            command.getDuration (),
			            command.getPassword ()
			        )
			    );
			}
			catch (com.rsa.ims.session.InvalidSessionException e)
			{
				// Invalid-session and no-credentials failures are rethrown as new exceptions
				// without the original cause. Privilege and argument failures keep it.
				throw new InvalidSessionException ();
			}
			catch (com.rsa.ims.session.NoCredentialsException e)
			{
				throw new NoCredentialsException ();
			}
			catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				throw new InsufficientPrivilegeException (e);
			}
			catch (com.rsa.common.InvalidArgumentException e)
			{
				throw new InvalidArgumentException (e);
			}
		}
	}
}
