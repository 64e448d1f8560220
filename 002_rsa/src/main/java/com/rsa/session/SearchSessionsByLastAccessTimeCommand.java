/*
 * Searches sessions by last access time through the SessionManager bean and returns either the
 * matching sessions or only their count. A caller sets type, limit and time, either through the
 * constructor or the setters, and then calls execute. isReadyToCallExecute accepts the fields only
 * when type is non-null, time is nonzero, and limit is -1 or above zero. performExecute fills
 * sessions, or, for limit -1, overwrites limit with the match count. copyResult then moves those
 * two fields into another instance of this command.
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

/**
 * This command is to search sessions according to their lastAccessTime.
 */
public class SearchSessionsByLastAccessTimeCommand extends TargetableCommand
{

    private static final long serialVersionUID = -5358444611640261911L;

	/**
	 * reset restores these initial values, and with type null, limit 0 and time 0 the command no
	 * longer passes isReadyToCallExecute.
	 */
	private DateSearchType type = null;
	private SessionDTO[] sessions = null;
	private int limit = 0;
	private long time = 0;

	public SearchSessionsByLastAccessTimeCommand()
	{
		super();
	}

	/**
	 * See {@link com.rsa.ims.session.SessionManager#searchByLastAccessTime} for information on parameters and returns.
	 */
	public SearchSessionsByLastAccessTimeCommand(DateSearchType type, int limit, long time)
	{
		super();
		this.type = type;
		this.limit = limit;
		this.time = time;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public int getLimit()
	{
		return limit;
	}

	public void setSessions(SessionDTO[] sessions)
	{
		this.sessions = sessions;
	}

	public SessionDTO[] getSessions()
	{
		return sessions;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public long getTime()
	{
		return time;
	}

	public void setType(DateSearchType type)
	{
		this.type = type;
	}

	public DateSearchType getType()
	{
		return type;
	}

    public void execute() throws InvalidArgumentException, CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget target) throws InvalidArgumentException, CommandException,
			SystemException
	{
		super.execute(target);
	}

	protected byte getTxOption()
	{
		return 0;
	}

	protected byte getCmdCategory()
	{
		// Returns 65, the same category value as the user search and attribute commands.
		return 65;
	}

	public void reset()
	{
		this.type = null;
		this.limit = 0;
		this.time = 0;
		this.sessions = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// A limit of 0 or anything below -1 fails here, so -1 and positive caps are the only
		// accepted limits. A time of 0 counts as unset.
		return (this.type != null) && ((this.limit == -1) || (this.limit > 0))
				&& (this.time != 0);
	}

	protected void copyResult(TargetableCommand command)
	{
		// The cast expects an instance of this same class, and any other TargetableCommand throws
		// ClassCastException. limit is copied because a count-only run stores its answer there.
		this.limit = ((SearchSessionsByLastAccessTimeCommand) command).limit;
		this.sessions = ((SearchSessionsByLastAccessTimeCommand) command).sessions;
	}

	protected boolean hasReturnResult()
	{
		return true;
	}

	protected void performExecute() throws CommandException, SystemException
	{
		try
		{
			Collection col = ((SessionManager) ComponentUtils.getBean("SessionManager"))
					.searchByLastAccessTime(type, limit, time);
			// A limit of -1 only asks for the number of matching sessions
			if (limit == -1)
			{
				// Example: with limit -1 and 7 matching sessions, limit becomes 7 and sessions
				// stays as it was. If the command is run again, 7 is then sent as an ordinary cap.
				limit = col.size();
			}
			else
			{
				// Converter.convert builds the SessionDTO array from the collection the manager
				// returned.
				this.sessions = Converter.convert(col);
			}
		}
		catch (com.rsa.common.InvalidArgumentException e)
		{
			// The common-layer argument error is wrapped in the command-layer
			// InvalidArgumentException declared on execute.
			throw new InvalidArgumentException(e);
		}
	}

}
