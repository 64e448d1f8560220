/*
 * Command that asks the SessionManager bean to create an impersonation session from a token and an
 * optional password, and keeps the new session's id as its result. The caller sets the token (and
 * password if used), runs execute, then reads getImpersonationSessionId. performExecute hands the
 * work to the nested Executive, which also maps session-layer exceptions onto this package's and
 * the command layer's exception types. copyResult moves the id from another instance of this
 * command into this one.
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
import com.rsa.ims.session.SessionManager;

public class CreateImpersonationSessionCommand 
extends 
TargetableCommand
{
	private static final long serialVersionUID = -7032147793268874367L;
	
	/**
	 * Result field, written only by Executive.execute or copyResult; null until a session has been
	 * created.
	 */
	private String impersonationSessionId = null;
	private String impersonationToken = null;
	private String password = null;
	

	public CreateImpersonationSessionCommand ()
	{
	}
	
	public CreateImpersonationSessionCommand (String token)
	{
		this.impersonationToken = token;
	}
	
	public CreateImpersonationSessionCommand (
		String token,
		String password
	)
	{
		this.impersonationToken = token;
		this.password = password;
	}
	
	public void setImpersonationSessionId (String id)
	{
		this.impersonationSessionId = id;
	}
	
	public String getImpersonationSessionId ()
	{
		return this.impersonationSessionId;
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
	
	/**
	 * Redeclared so callers see the specific checked exceptions this command can raise; the work
	 * itself stays in the superclass.
	 */
	@Override
	public void execute ()
	throws 
	InvalidCredentialException, 
	InsufficientPrivilegeException, 
	InvalidArgumentException, 
	CredentialAlreadyInUseException, 
	CommandException, 
	SystemException
	{
	    super.execute ();
	}
	
	@Override
	public void execute (CommandTarget target)
	throws 
	InvalidCredentialException, 
	InsufficientPrivilegeException, 
	InvalidArgumentException, 
	CredentialAlreadyInUseException, 
	CommandException, 
	SystemException
	{
	    super.execute (target);
	}

	public void reset ()
	{
		this.impersonationToken = null;
		this.password = null;
		this.impersonationSessionId = null;
	}
	
	/**
	 * Only the token is required; a null password passes this check and is handed to the manager
	 * as null.
	 */
	@Override
	protected boolean isReadyToCallExecute ()
	{
		return (this.impersonationToken != null);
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
		// cmd must be a CreateImpersonationSessionCommand or the cast throws ClassCastException;
		// only the id is copied, not the token or password.
		impersonationSessionId = ((CreateImpersonationSessionCommand)cmd).impersonationSessionId;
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
		public static void execute (CreateImpersonationSessionCommand command)
		throws 
		CommandException,
		SystemException
		{
			try
			{
				SessionManager sessionMgr = (SessionManager)ComponentUtils.getBean ("SessionManager");
			    
			    com.rsa.ims.session.Session session = sessionMgr.createImpersonationSession (
			        command.getImpersonationToken (), 
			        command.getPassword ()
			        );
			    
			    command.setImpersonationSessionId (session.getId ());
			}
			catch (com.rsa.ims.session.InvalidCredentialException e)
			{
				// Rethrown as a new exception without the original attached, as is the
				// already-in-use case below.
				throw new InvalidCredentialException ();
			}
			catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				throw new InsufficientPrivilegeException (e);
			}
			catch (com.rsa.common.InvalidArgumentException e)
			{
				throw new InvalidArgumentException (e);
			}
			catch (GUID.UnknownGUIDTypeException e)
			{
				// An unrecognised GUID type is reported as an invalid argument with the code
				// "INVALID_GUID" and the original message.
				throw new InvalidArgumentException (e.getMessage (), "INVALID_GUID", (Object[]) null);
			}
			catch (com.rsa.ims.session.CredentialAlreadyInUseException e)
			{
				throw new CredentialAlreadyInUseException ();
			}
		}
	}
}
