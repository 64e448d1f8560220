/*
 * Command that searches sessions through the SessionManager bean by creation time, compared by the
 * given DateSearchType. It returns either the matching sessions as DTOs or, with a limit of -1,
 * only their count, which replaces limit. For that reason copyResult takes both limit and sessions
 * from the other command instance.
 */
package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DateSearchType;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.SessionManager;

import java.util.Collection;

public class SearchSessionsByCreationTimeCommand 
extends 
TargetableCommand
{
	private static final long serialVersionUID = 4091235236672917345L;
	
	private DateSearchType type = null;
	private SessionDTO[] sessions = null;
	private int limit = 0;
	/**
	 * 0 is the unset value and isReadyToCallExecute rejects it, so a search at time 0 itself
	 * cannot be run.
	 */
	private long time = 0;
	
	
	public SearchSessionsByCreationTimeCommand ()
	{
	}
	
	public SearchSessionsByCreationTimeCommand (
		DateSearchType type,
		int limit,
		long time
	)
	{
		this.type = type;
		this.limit = limit;
		this.time = time;
	}
	
	public void setLimit (int limit)
	{
		this.limit = limit;
	}
	
	public int getLimit ()
	{
		return this.limit;
	}
	
	public void setSessions (SessionDTO[] sessions)
	{
		this.sessions = sessions;
	}
	
	public SessionDTO[] getSessions ()
	{
		return this.sessions;
	}
	
	public void setTime (long time)
	{
		this.time = time;
	}
	
	public long getTime ()
	{
		return this.time;
	}
	
	public void setType (DateSearchType type)
	{
		this.type = type;
	}
	
	public DateSearchType getType ()
	{
		return this.type;
	}

	@Override
	public void execute ()
	throws 
	InvalidArgumentException, 
	CommandException, 
	SystemException
	{
	    super.execute ();
	}
	
	@Override
	public void execute (CommandTarget target)
	throws 
	InvalidArgumentException, 
	CommandException, 
	SystemException
	{
	    super.execute (target);
	}
	
	public void reset ()
	{
		this.type = null;
		this.limit = 0;
		this.time = 0;
		this.sessions = null;
	}
	
	@Override
	protected boolean isReadyToCallExecute ()
	{
		// All three inputs must be set: a type, a limit of -1 or above 0, and a non-zero time.
		return (
		   type != null
		&& (limit == -1 || limit > 0)
		&& time != 0
		);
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
	{
		// The cast requires a SearchSessionsByCreationTimeCommand.
		limit = ((SearchSessionsByCreationTimeCommand)cmd).limit;
		sessions = ((SearchSessionsByCreationTimeCommand)cmd).sessions;
	}
	
	@Override
	protected boolean hasReturnResult ()
	{
		return true;
	}
	
	@Override
	protected void performExecute ()
	throws 
	CommandException,
	SystemException
	{
		try
		{
			SessionManager sessionMgr = (SessionManager)ComponentUtils.getBean ("SessionManager");
			
			// limit reaches the manager unchanged. With -1 the result collection is only counted,
			// so 4 matches set limit to 4 and leave sessions as they were. A positive limit
			// instead converts the collection, skipping any session that cannot be converted.
			Collection<com.rsa.ims.session.Session> ss = sessionMgr.searchByCreationTime (type, limit, time);
			
			// a limit of -1 only counts the matches
			if (limit == -1)
				limit = ss.size ();
			else
				this.sessions = Converter.convert (ss);
		}
		catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new InvalidArgumentException (e);
		}
	}
}
