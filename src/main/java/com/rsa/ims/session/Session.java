package com.rsa.ims.session;

import com.rsa.security.RSAPrincipal;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * This interface allows IMS consumers to store information associated with a session. In more
 * specific terms a Session provides access to a user context.

 * A Session provides methods for a consumer to set and access attributes. A session attribute is a
 * name/value pair associated with a session. These attributes are then available through session
 * access methods by users of a Session. A Session also has internal attributes known as notes. A note
 * is a name/value pair associated with a session but internal to the implementation of a SessionManager.
 * Access to the value of a note from non SessionManager implementation is undefined and not recommended.

 * A Session provides access to methods that allow a consumer to resolve information about a session such
 * as created time of the session and the last time the session was accessed. In addition a Session is
 * associated with a user identity known as principal.

 * Each session is assigned a unique identifier. This unique identifier is used to access the session passed
 * out to users of IMS.

 * A SessionManager maintains access to a Session through memory we define as "session valid" @see Session.isValid().
 * A Session is not guaranteed to be accessible after this period of time. 
 * 
 * @see com.rsa.ims.session.SessionManager.findSessionByUser
 * @see com.rsa.ims.session.SessionManager.findSession
 * @see com.rsa.ims.session.SessionManager.createSession
 * @see com.rsa.ims.session.SessionManager.createTransientSession
 * 
 * @published 
 */
public interface Session extends Serializable
{
		
	/**
	 * This defines an empty note to set to avoid logout auditing.
	 */
	public static final String NO_LOGOUT_AUDIT = "NO_LOGOUT_AUDIT";

	/**
	 * Sets a name/value pair for a session attribute.  If an existing attribute matches the name the
	 * previous value is replaced and a #SessionAttributeEvent is posted.
	 * 
	 * @param name  Name of a session property. The session property is name should be non-null and have a length of more than one.
	 * @param value  Value of a session property.
	 * @throws InvalidSessionException  If session is no long valid. 
	 */
	public void setAttribute(String name, Serializable value)
		throws InvalidSessionException;
	
	/**
	 * Returns the value of a named attribute or null if it hasn't been set.
	 * 
	 * @param name  Name of an attribute.
	 * @return  The data that was previously set for this attribute.
	 * @throws InvalidSessionException  If session is no long valid.
	 */
	public Serializable getAttribute(String name)
		throws InvalidSessionException;
	
	/**
	 * Returns an iterator over the set of attribute names contained in this session.
	 * 
	 * @return  An iterator over the set of set of names which can be used to index 
	 * back into getAttribute() to get an attribute's value.
	 * @throws InvalidSessionException  If session is no long valid. 
	 */
	public Iterator getAttributeNames()
		throws InvalidSessionException;

	/**
	 * Returns a map containing the attributes that have been set for this session.
	 * 
	 * @return  A map containing the attributes that have been set for this session.
	 */
	public Map getAttributes();

	/**
	 * Returns the address of the client bound to this session.
	 * 
	 * @return The client IP address.
	 * @throws InvalidSessionException  If session is no long valid.
	 */
	public byte[] getClientIP()
		throws InvalidSessionException;
	
	/**
	 * Returns the time when this session was created.
	 * 
	 * @return The time when the session was created, expressed in milliseconds since midnight January 1, 1970 GMT.
	 * @throws InvalidSessionException  If session is no long valid.
	 */
	public long getCreationTime()
		throws InvalidSessionException;
	
	/**
	 * Returns the unique ID that refers to this session.
	 * 
	 * @return The unique ID that refers to this session.
	 */
	public String getId();

	/**
	 * Returns whether this session is an impersonation session.
	 * 
	 * @return true if this external session is impersonation session.
	 */
	public boolean isImpersonation();
	
	/**
	 * Returns the last time the session was accessed through a call to one of  
	 * the get/set methods.
	 * 
	 * @return  The last specified time that this session was accessed, expressed 
	 * in milliseconds since midnight January 1, 1970 GMT.
	 * @throws InvalidSessionException  If session is no long valid.
	 */
	public long getLastAccessedTime()
		throws InvalidSessionException;

	/**
	 * Returns the SessionManager that created this session.
	 * 
	 * @return The SessionManager object that created and is managing this session.
	 * @throws InvalidSessionException  If session is no long valid.
	 */
	public SessionManager getManager()
		throws InvalidSessionException;
	
	/**
	 * Returns the maximum inactive interval in seconds.  Returns -1 if no inactivity timeout
	 * is set.
	 * 
	 * @return  The current inactivity timeout for the session.
	 * @throws InvalidSessionException  If session is no long valid.
	 */
	public int getMaxInactivity()
		throws InvalidSessionException;
	
	/**
	 * Returns the maximum time to live in seconds.  Returns -1 if no timeout is set.
	 * 
	 * @return  The current time to live timeout for the session.
	 * @throws InvalidSessionException  If session is no long valid.
	 */
	public int getMaxTimeToLive() 
		throws InvalidSessionException;

	/**
	 * Returns whether this session is new.
	 * 
	 * @return true if the session is new to the manager, otherwise false.
	 * @throws InvalidSessionException  If session is no long valid.
	 */
	public boolean isNew()
		throws InvalidSessionException;
	
	/**
	 * Sets an internal  name/value pair for a session.  If an existing attribute matches the name the
	 * previous value is replaced.
	 * 
	 * @param name  Name of a session property. The session property is name should be non-null and have a length of more than one.
	 * @param value  Value of a session property.
	 * @throws InvalidSessionException  If session is no long valid. 
	 */
	public void setNote(String name, Object value)
		throws InvalidSessionException;

	/**
	 * Returns the value of a named note or null if it hasn't been set.
	 * 
	 * @param name  Name of an attribute.
	 * @return  The data that was previously set for this attribute.
	 * @throws InvalidSessionException  If session is no long valid. 
	 */
	public Object getNote(String name) 
		throws InvalidSessionException;
	
	/**
	 * Returns an iterator over the set of note names contained in this session.
	 * 
	 * @return  An iterator over the set of set of names which can be used to index 
	 * back into getNote() to get a note's value.
	 * @throws InvalidSessionException  If session is no long valid. 
	 */
	public Iterator getNoteNames()
		throws InvalidSessionException;

	
	/**
	 * Associates a user with the current session.  Users are not allowed to have multiple like sessions.
	 * 
	 * @param user  User to be associated with a session.
	 * @param access  Flag indicating whether this is the first login for this session.
	 * @throws ConcurrentSessionException  If session exists already.
	 * @throws CredentialAlreadyInUseException if pricipal is associated with credential that is already
	 * in use for an existing session.
	 */
	public void setPrincipal(RSAPrincipal user, boolean access)
		throws ConcurrentSessionException, CredentialAlreadyInUseException;
	
	/**
	 * Returns the user associated with this session, if any.  If no user is associated, null is returned.
	 * 
	 * @return The authenticated user associated with this session.
	 * @throws InvalidSessionException  If session is no long valid. 
	 */
	public RSAPrincipal getPrincipal()
		throws InvalidSessionException;
	
	/**
	 * Determines whether this session is marked transient or non-transient.
	 * 
	 * @return True if session is not managed by a SessionManager, meaning its explicitly managed 
	 *         by some other entity.  False if session is managed by a SessionManager (default case).
	 */
	public boolean isTransient();
	
	
	/**
	 * Returns true if this Session is still valid to use. A return value of false indicates the session has
	 * been logged out and the user must log in again. Unlike other methods in this interface,
	 * this one does not throw an InvalidSessionException, though calling other methods in this
	 * interface while a session is invalid will result in an exception being thrown.
	 * 
	 * @return  True if this Session is still valid to use, false otherwise.
	 */
	public boolean isValid();
	
	/**
	 * Logs out current session.  If called when session is already logged out then call has no effect.
	 */
	public void logout();

	/**
	 * Removes an attribute from the session.
	 * 
	 * @param name  Name of an attribute to remove.
	 * @throws InvalidSessionException  If session is no long valid. 
	 */
	public void removeAttribute(String name)
		throws InvalidSessionException;
	
	/**
	 * Removes an internal attribute from the session.
	 * 
	 * @param name  Name of an attribute to remove.
	 * @throws InvalidSessionException  If session is no long valid. 
	 */
	public void removeNote(String name) 
		throws InvalidSessionException;
	
	/**
	 * Forces replication.
	 */
	public void triggerReplication();
}
