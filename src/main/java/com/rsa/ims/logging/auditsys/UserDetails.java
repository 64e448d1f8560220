package com.rsa.ims.logging.auditsys;

/**
 * Interface that provides details about a user on whose behalf an event is being logged.
 * 
 */
public interface UserDetails {
    /**
     * The (authenticated) up-to-date session ID to which this log entry corresponds.
     * This is used by the logging back-end to associate log entries 
     * with logged in sessions as well as to obtain session attributes.
     *            
     * @return The session identifier
     */
    public String getSessionId();
	
	/**
	 * Get the ID of the user.
	 * 
	 * @return The user's ID
	 */
	public String getId();

	/**
	 * Get the user's current Realm ID.
	 * 
	 * @return The Realm ID
	 */
	public String getSecurityDomainId();

	/**
	 * Get the user's current IdentitySource ID.
	 * 
	 * @return The IdentitySource ID
	 */
	public String getIdentitySourceId();

	/**
	 * Get the login name on the current realm.
	 * 
	 * @return The login name
	 */
	public String getLoginName();
	
    /**
     * Get the first name of the user
     * @return The first name of the user
     */
    public String getFirstName();
    
    /**
     * Get the last name of the user
     * @return The last name of the user
     */
    public String getLastName();
}
