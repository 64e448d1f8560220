/*
 * Command that searches sessions through the SessionManager bean for an attribute whose value
 * matches by the given StringSearchType. It returns either the matching sessions as DTOs or, with
 * a limit of -1, only their count. The count is written back into limit, which is why copyResult
 * carries limit as well as sessions. Converter.convert builds the DTOs and drops any session it
 * cannot convert.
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

public class SearchSessionsByAttributeCommand 
extends 
TargetableCommand
{
	private static final long serialVersionUID = -3236993769580944970L;
	
	private String attributeName = null;
	private String attributeValue = null;
	private StringSearchType type = null;
	private SessionDTO[] sessions = null;
	/**
	 * Either -1 for a count-only search or a positive maximum. 0 is the unset value and fails
	 * isReadyToCallExecute. After a count-only run, this field holds the number of matches.
	 */
	private int limit = 0;
	
	
	public SearchSessionsByAttributeCommand ()
	{
	}

	public SearchSessionsByAttributeCommand (
		StringSearchType type,
		int limit,
		String attributeName,
		String attributeValue
	)
	{
		this.type = type;
		this.limit = limit;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
	}
	
	public void setAttributeName (String attributeName)
	{
		this.attributeName = attributeName;
	}
	
	public String getAttributeName ()
	{
		return this.attributeName;
	}
	
	public void setAttributeValue (String attributeValue)
	{
		this.attributeValue = attributeValue;
	}
	
	public String getAttributeValue ()
	{
		return this.attributeValue;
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
	
	public void setType (StringSearchType type)
	{
		this.type = type;
	}
	
	public StringSearchType getType ()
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
		this.attributeName = null;
		this.attributeValue = null;
		this.sessions = null;
	}
	
	@Override
	protected boolean isReadyToCallExecute ()
	{
		// Limits of 0 or below -1, such as -2, are rejected, as is any null search input.
		return (
			   type != null
		    && (limit == -1 || limit > 0)
		    && attributeName != null
		    && attributeValue != null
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
		// limit is copied back too, since a count-only search returns its answer there.
		limit = ((SearchSessionsByAttributeCommand)cmd).limit;
		sessions = ((SearchSessionsByAttributeCommand)cmd).sessions;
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
			
			// The limit is passed to the manager unchanged, -1 included. For example, limit -1
			// with 7 matches leaves limit at 7 and sessions untouched, while limit 10 with 7
			// matches, one of which fails to convert, gives a 6-element array.
			Collection<com.rsa.ims.session.Session> ss = sessionMgr.searchByAttributeValue (type, limit, attributeName, attributeValue);
			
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
