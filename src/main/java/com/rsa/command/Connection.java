package com.rsa.command;

/**
 * The connection is a collection of shared object between a tagetable instance and clientSession.
 * <br/>Multiple clientSession and/or abstractitem components can share the same connection.
 * 
 */
public interface Connection {
	/**
	 * Returns the target of the connection.
	 * @return the target of the connection.
	 */
	public CommandTarget getTarget();
	
	/**
	 * Returns the sessionId of the active <code>ClientSession</code>.
	 * @param server the active user's server.
	 * @return the sessionId of the active <code>ClientSession</code>.
	 */
	public String getSessionId(String server);

	/**
	 * Sets the active user.
	 * @param server the active user's server.
	 */
	public void setActiveUser(String server);

	/**
	 * Resets the default user (server).
	 * @param server the server to be set.
	 */
	public void setDefaultUser(String server);

	/**
	 * Sets the active clientSession.
	 * @param session the active clientSession.
	 */
	public void setActiveSession(ClientSession session);

	/**
	 * Sets the default clientSession.
	 * @param session the default clientSession.
	 */
	public void setDefaultSession(ClientSession session);

  /**
   * Executes a targetable command using the session reference. The session id will be dynamically retrieved using the session user's server.
   * @param server the server of the session user executing the command.
   * @param command the targetable command that is to be executed.
   * @throws CommandException if there is any problem executing the command.
   */
	public void executeCommand(String server, TargetableCommand command) throws CommandException;

  /**
   * Connects a new client session to a server using the scoped users name.
   * The session will be stored within the client session for future operations.
   * @param server is the server to connect to.
   * @param loginId the login Id to be used to authenticate to the server.
   * @return the client session.
   * @throws CommandException if there is any problem connecting.
   */
	public ClientSession connect(String server, String loginId)
			throws CommandException;

	/**
   * Connects a new client session to a server using the scoped users name and password.
   * The session will be stored within the client session for future operations.
   * @param server is the server to connect to.
   * @param loginId the login Id to be used to authenticate to the server.
   * @param password the password for the user in question. If the password is not specified then a blank password will be passed.
   * @return the client session.
   * @throws CommandException if there is any problem connecting.
   */
	public ClientSession connect(String server, String loginId,
			String password) throws CommandException;
 

	/**
   * Connects a new client session to a server using the scoped users name and password.
   * The session will be stored within the client session for future operations.
   * @param server is the server to connect to.
   * @param loginId the login Id to be used to authenticate to the server.
   * @param password the password for the user in question. If the password is not specified then a blank password will be passed.
   * @param role is the role to be used when the user logins into the server
   * @return the client session.
   * @throws CommandException if there is any problem connecting.
   */
	public ClientSession connect(String server, String loginId,
			String password, String role) throws CommandException;

	/**
	 * Adds the scoped user to the authenticated users list.
	 * <br/>The item is <b>not validated</b>. If a validation is required then attempt to connect and extract the session ID from the connect response.
	 * @param server the server to be logged into
	 * @param loginId the login id that will be used to connect to the target server.
	 * @return the session ID
	 * @throws CommandException if there is any problem connecting.
	 */
	public String login(String server, String loginId) throws CommandException;

	/**
	 * Adds the scoped user to the authenticated users list.
	 * <br/>If the password is not specified then a blank password will be passed.
	 * <br/>The item is <b>not validated</b>. If a validation is required then attempt to connect and extract the session ID from the connect response.
	 * @param server for which the record is to be added.
	 * @param loginId for the login id as used to connect to the target server.
	 * @param password of the login id associated with the server.
	 * @return the session ID
	 * @throws CommandException if there is any problem connecting.
	 */
	public String login(String server, String loginId, String password) throws CommandException;
  
	/**
	 * Adds the scoped user to the authenticated users list.
	 * <br/>If the password is not specified then a blank password will be passed.
	 * <br/>The item is <b>not validated</b>. If a validation is required then attempt to connect and extract the session ID from the connect response.
	 * @param server for which the record is to be added.
	 * @param loginId for the login id as used to connect to the target server.
	 * @param password of the login id associated with the server.
	 * @param role to be used when logging into the server.
	 * @return the session ID
	 * @throws CommandException if there is any problem connecting.
	 */
	public String login(String server, String loginId,
			String password, String role) throws CommandException;

	/**
	 * As login(server, loginId, password, role), for a user of the given identity source.
	 * @param identitySourceGuid the identity source of the user (null: not known).
	 */
	public String login(String server, String loginId,
			String password, String role, String identitySourceGuid) throws CommandException;

	/**
	 * As connect(server, loginId, password, role), for a user of the given identity source.
	 * @param identitySourceGuid the identity source of the user (null: not known).
	 */
	public ClientSession connect(String server, String loginId,
			String password, String role, String identitySourceGuid) throws CommandException;

  /**
   * Logs out the scoped user from the given server.
   * @param server the server to be logged out from.
   * @throws CommandException if there is any problem logging out.
   */
  public void logout(String server) throws CommandException;

}
