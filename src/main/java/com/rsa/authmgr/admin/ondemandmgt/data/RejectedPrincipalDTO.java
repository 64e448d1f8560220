package com.rsa.authmgr.admin.ondemandmgt.data;

import com.rsa.command.CommandException;

import java.io.Serializable;

/**
 * The data from the Principal with the Exception (the reason of the rejection)
 * 
 */
public class RejectedPrincipalDTO implements Serializable
{
	
	/**
	 *  Serial version UID
	 */
	private static final long serialVersionUID = -4192888989773880814L;
	
	/**
	 * GUID of the principal
	 */
	private String guid;
	/**
	 * user ID of the principal
	 */
	private String userID;
	
	/**
	 * name of the identity source, which has the principal to which this entry belongs
	 */
	private String identitySourceName;

	/**
	 * The command exception recording why the principal was rejected. It is part of the serialized
	 * state, so it must itself be serializable or writing this object fails.
	 */
	private CommandException exception;
	
	/**
	 * Default constructor
	 */
	public RejectedPrincipalDTO()
	{
		
	}
	
	/**
	 * param constructor
	 * @param guid
	 * @param userID
	 * @param identitySourceName
	 * @param e
	 */
	public RejectedPrincipalDTO(String guid, String userID,
									String identitySourceName, CommandException e)
	{
		// Every argument is stored exactly as passed, including null, and the no-argument
		// constructor leaves all four fields null.
		this.guid = guid;
		this.userID = userID;
		this.identitySourceName = identitySourceName;
		this.exception = e;
	}
	
	/**
	 * @return guid
	 */
	public String getGuid()
	{
		return guid;
	}
	
	/**
	 * @param guid
	 */
	public void setGuid(String guid)
	{
		this.guid = guid;
	}
	
	/**
	 * @return userID
	 */
	public String getUserID()
	{
		return userID;
	}
	
	/**
	 * @param userID
	 */
	public void setUserID(String userID)
	{
		this.userID = userID;
	}
	
	/**
	 * @return identitySourceName
	 */
	public String getIdentitySourceName()
	{
		return identitySourceName;
	}
	
	/**
	 * @param identitySourceName
	 */
	public void setIdentitySourceName(String identitySourceName)
	{
		this.identitySourceName = identitySourceName;
	}

	/**
	 * @return Exception
	 */
	public CommandException getException()
	{
		return exception;
	}

	/**
	 * @param e
	 */
	public void setException(CommandException e)
	{
		// Replacing the exception changes the recorded reason. No check ties it to the guid or
		// user ID already set.
		this.exception = e;
	}
	
}
