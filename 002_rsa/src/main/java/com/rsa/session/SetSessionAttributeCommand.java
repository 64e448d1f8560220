/*
 * Sets one named attribute on a session identified by its ID by passing the command's three fields
 * to the SessionManager bean's setSessionAttribute. The caller fills sessionId, attributeName and
 * attributeValue through a constructor or the setters and calls execute. hasReturnResult reports
 * false, and the class defines no copyResult. performExecute hands off to the nested Executive
 * class, which reads the values back through the getters and turns the session-layer exceptions
 * into the command-layer types declared on execute.
 */
package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.SessionManager;

import java.io.Serializable;

/**
 * This command is to set the value of an attribute specifed by its name to a specified session identified by its session ID.
 */
public class SetSessionAttributeCommand extends TargetableCommand
{

	private static final long serialVersionUID = -9062049984706479184L;

	/**
	 * The value is Serializable so it can travel inside the command. The two-argument constructor
	 * leaves it null.
	 */
	private Serializable attributeValue = null;
	private String attributeName = null;
	private String sessionId = null;

	public SetSessionAttributeCommand()
	{
		super();
	}

	public SetSessionAttributeCommand(String sessionId, String attributeName)
	{
		super();
		this.sessionId = sessionId;
		this.attributeName = attributeName;
	}

		/**
	 * See {@link com.rsa.ims.session.SessionManager#setSessionAttribute} for information on parameters.
	 */
	public SetSessionAttributeCommand(String sessionId, String attributeName,
			Serializable attributeValue)
	{
		super();
		this.sessionId = sessionId;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
	}

	public void setAttributeName(String attributeName)
	{
		this.attributeName = attributeName;
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public void setAttributeValue(Serializable attributeValue)
	{
		this.attributeValue = attributeValue;
	}

	public Serializable getAttributeValue()
	{
		return attributeValue;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

		public void execute() throws InvalidSessionException, InsufficientPrivilegeException,
			CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget target) throws InvalidSessionException,
			InsufficientPrivilegeException, CommandException, SystemException
	{
		super.execute(target);
	}

	protected byte getTxOption()
	{
		return 0;
	}

	protected byte getCmdCategory()
	{
		// Category 65, shared with the session search commands.
		return 65;
	}

	public void reset()
	{
		this.sessionId = null;
		this.attributeName = null;
		this.attributeValue = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Only attributeName is checked. sessionId and attributeValue go to the manager as they
		// stand.
		return (this.attributeName != null);
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	protected void performExecute() throws CommandException, SystemException
	{
		Executive.execute(this);
	}

	private static final class Executive
	{

		/**
		 * All three values are read through the getters at call time, so any setter call made
		 * before execute decides what is stored.
		 */
		public static void execute(SetSessionAttributeCommand cmd) throws CommandException,
				SystemException
		{
			try
			{
				((SessionManager) ComponentUtils.getBean("SessionManager")).setSessionAttribute(cmd
						.getSessionId(), cmd.getAttributeName(), cmd.getAttributeValue());
			}
			catch (com.rsa.ims.session.InvalidSessionException e)
			{
				// The session-layer exception is replaced by this package's
				// InvalidSessionException, created with no arguments.
				throw new InvalidSessionException();
			}
			catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				// Privilege failures are wrapped in the command-layer
				// InsufficientPrivilegeException, with the original passed as its argument.
				throw new InsufficientPrivilegeException(e);
			}
		}

	}

}
