/*
 * Searches sessions by the user name attached to them, using the SessionManager bean's
 * searchByName with a StringSearchType, a limit and the name. The caller fills those three fields
 * and calls execute. performExecute then stores either the converted SessionDTO array or, for a
 * limit of -1, just the match count in limit. copyResult carries limit and sessions into another
 * instance of this command, and reset clears all four fields.
 */
package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.StringSearchType;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.SessionManager;

import java.util.Collection;

/**
 * This command is to search sessions according to the associated user name.
 */
public class SearchSessionsByUserCommand extends TargetableCommand
{

	private static final long serialVersionUID = 2007131775767695221L;

	/**
	 * userName is the search text, interpreted according to type; sessions is output only and is
	 * not checked for readiness.
	 */
	private String userName = null;
	private StringSearchType type = null;
	private SessionDTO[] sessions = null;
	private int limit = 0;

	public SearchSessionsByUserCommand()
	{
		super();
	}

		/**
	 * See {@link com.rsa.ims.session.SessionManager#searchByName} for information on parameters and returns.
	 */
	public SearchSessionsByUserCommand(StringSearchType type, int limit, String userName)
	{
		super();
		this.type = type;
		this.limit = limit;
		this.userName = userName;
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

	public void setType(StringSearchType type)
	{
		this.type = type;
	}

	public StringSearchType getType()
	{
		return type;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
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
		// Same category value, 65, as the last-access-time search.
		return 65;
	}

	public void reset()
	{
		this.type = null;
		this.limit = 0;
		this.userName = null;
		this.sessions = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// userName may be empty but not null. As with the time search, a limit of 0 or anything
		// below -1 is rejected.
		return (this.type != null) && ((this.limit == -1) || (this.limit > 0))
				&& (this.userName != null);
	}

	protected void copyResult(TargetableCommand command)
	{
		// Both fields are copied because a count-only run leaves its result in limit, not in
		// sessions. Passing a command of another class throws ClassCastException.
		this.limit = ((SearchSessionsByUserCommand) command).limit;
		this.sessions = ((SearchSessionsByUserCommand) command).sessions;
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
					.searchByName(type, limit, userName);
			// A limit of -1 only asks for the number of matching sessions
			if (limit == -1)
			{
				// Example: with limit -1 and 3 sessions for the name, getLimit returns 3
				// afterwards and getSessions keeps its earlier value.
				limit = col.size();
			}
			else
			{
				this.sessions = Converter.convert(col);
			}
		}
		catch (com.rsa.common.InvalidArgumentException e)
		{
			// The common-layer exception is wrapped so callers receive the
			// InvalidArgumentException type declared on execute.
			throw new InvalidArgumentException(e);
		}
	}

}
