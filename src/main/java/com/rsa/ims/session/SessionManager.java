package com.rsa.ims.session;

import com.rsa.common.DateSearchType;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.StringSearchType;
import com.rsa.security.RSAPrincipal;

import java.io.Serializable;
import java.util.Collection;
import java.util.EventListener;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * The SessionManager interface provides each Session a location to 
 * be stored, and for some types of sessions (i.e., non-transient) it provides a 
 * mechanism for locating existing non-transient sessions.
 * 
 * @see com.rsa.ims.session.Session;
 * 
 * @published 
 */
public interface SessionManager 
{
	/** Component id for SessionManager. */
	public static final String COMPONENT_ID = "SessionManager";
	/** Separator string used in Session Manager ID. */
	public static final String ID_HMAC_SEP = "-";
	
			
	/**
	 * Returns the component value used to encrypt Session Ids.The component is the the Service Host whose 
	 * public key is used to encrypt the Session id. Note that the HMAC separator used in Session Id indicates
	 * if Session ID is encrypted or not.   
	 * @Return String  component used to retrieve key used to encrypt ID 				
	 */
	public String getCommandAPITimeoutRef();
	
	/**
	 * Returns a session impersonation token for the specified session. Session Manager allows all valid sessions
	 * to export an impersonation token which may be used to gain an array of limited-scope impersonations according
	 * to access control privilege logic. Validity of internal operation is implicitly guaranteed by the fact that
	 * inside an distributed execution context there are no constraints upon the SChannel between server instances
	 * that act authoritatively within one service.
	 * @param  id - the identity of the session
	 * @param  lifetime - the lifetime of the session in milliseconds
	 * @param  name - a human-meaningful name associated with the impersonation token (Optional)
	 * @return impersonationToken - a hashed token representing the impersonation
	 * @throws InvalidSessionException if session Id is invalid (or session no longer accessible)
	 * @throws InsufficientPrivilegeException if the session does not have a required privilege
	 * @throws NoCredentialsException if the session does not have credentials 
	 * @throws InvalidArgumentException if any argument is null
	 */
	public String getImpersonationToken(String id, long lifetime, String name)
		throws InvalidSessionException, NoCredentialsException, InsufficientPrivilegeException, InvalidArgumentException;
	
	/**
	 * Returns the Session associated with the session ID.
	 * 
	 * @param id  Primary key for the session.
	 * @return Session associated with the session ID.
	 * @throws InvalidSessionException if session Id is invalid (or no longer accessible)
	 * @throws InsufficientPrivilegeException if the session does not have a required privilege
	 */
	public Session getSession(String id)
		throws InvalidSessionException, InsufficientPrivilegeException;
	
	/**
	 * Sets a named session attribute as specified by id of the session. 
	 * 
	 * @param id The reference of the session by which the session is identified.
	 * @param name The name of the attribute that needs to be set.
	 * @param value The value that needs to be set for that name.
	 * @throws InvalidSessionException if session Id is invalid.
	 * @throws InsufficientPrivilegeException if caller does not rights to get session value.
	 */
		public void setSessionAttribute(String id, String name, Serializable value)
	throws InvalidSessionException, InsufficientPrivilegeException;
	
	
	/**
	 * Returns all session ids currently contained in this session manager.
	 * 
	 * @return All session ids for the session manager.
	 */
	public Set getSessionIds();
		
	/**
	 * Returns all sessions currently contained in this session manager.
	 * 
	 * @return All sessions for the session manager.
	 */
	public Set getSessions();
	
	/**
	 * Returns all users currently contained in this session manager.
	 * 
	 * @return All users for the session manager.
	 */
	public Set getUsers();
	
	/**
	 * Adds an attribute to be added to list of server only attributes.  Any
	 * change to a server only attribute in a session does not create a replication
	 * event.  No historical or current value of server only attributes need to be
	 * available within a replication exchange.
	 * 
	 * @param attribute  Name of a server only attribute.
	 */
	public void addServerOnlyAttribute(String attribute);
	
	/**
	 * Identifies if an attribute is a server only attribute.
	 * 
	 * @param attribute  Name of an attribute.
	 * @return True is attribute is a server only attribute, else
	 * false.
	 */
	public boolean isServerOnlyAttribute(String attribute);
	
	/**
	 * Adds a listener for all session event types.
	 * 
	 * @param listener
	 */
	public void addEventListener(EventListener listener);
	
	/**
	 * Creates a session that is derived from lead session. A derived session
	 * is a token that can be prescribed an alternate lifetime and become a new 
	 * session entity.
	 * @param userId reference to ultimate user that is being impersonated
	 * @param impersonationToken reciprocating token from lead session providing 
	 *        trust used for access control and hierarchical ancestory
	 * @return Session
	 * @throws InvalidCredentialException credential is supplied to session but its null.
	 * @throws InsufficientPrivilegeException can't create impersonation because of rights issues.
	 * @throws InvalidArgumentException userId or impersonationToken is empty.
	 * @throws GUID.UnknownGUIDTypeException config GUID is not recoverable as pre-existing.
	 * @throws CredentialAlreadyInUseException credential is active for another session.
	 */
	public Session createImpersonationSession(String userId, String impersonationToken)
		throws InvalidCredentialException, InsufficientPrivilegeException, InvalidArgumentException, 
			GUID.UnknownGUIDTypeException, CredentialAlreadyInUseException;
	
	/**
	 * Returns a newly created Session. This session is backed by a session manager created by a
	 * factory method.  The factory method for now just returns a singular session manager but in future
	 * if a multiple implementation exists then an argument can be added to select between implementations.
	 * A non-transient (i.e., backed by a session manager created by a factory method) session is added to a
	 * session manager. If the size of the session manager list exceeds the capacity indicated by the 
	 * resource case then the least recently used entry is removed.
	 * 
	 * @return A new non-transient valid session (i.e., backed by a session manager created by a factory method)
	 * 		that is ready to be stored with a user.
	 * @see com.rsa.ims.session.SessionManager#createTransientSession()
	 */
	public Session createSession();
	
	/**
	 * Returns a newly created Session that is backed by a session manager not created by a factory method.
	 * This method is typically used when the Session does not need to outlive the thread that
	 * requested it. A transient session is also useful when a Session within a SessionManager needs to
	 * be caught up in time against the generated state of an existing Session.
	 * 
	 * @return A transient new Session that is ready to be stored with a user.
	 * @see com.rsa.ims.session.SessionManager#createSession()
	 */
	public Session createTransientSession();
	
	/**
	 * Returns a Session that matches this session ID. This Session is picked from the SessionManager.
	 * 
	 * @param id  Primary key for the Session.
	 * @return A non-transient (i.e., created by createSession associated with the session ID.
	 * @see com.rsa.ims.session.SessionManager#findSession(String, String)
	 */
	public Session findSession(String id);

	/**
	 * Returns a Session that matches this session ID and the user. This Session is picked from the 
	 * SessionManager. 
	 * 
	 * @param id  Primary key for the Session.
	 * @param userName Name of user for which intention is to locate a session.
	 * @return A non-transient (i.e., created by createSession associated with the session ID.
	 * @see com.rsa.ims.session.SessionManager#createSession()
	 */
	public Session findSession(String id, String userName);
	
	/** 
	 * Returns all sessions associated with a user.
	 *
	 * @param user Name of user of interest.
	 * @return Set of sessions found for a user.
	 */
	public Set findSessionByUser(String user);
	
	/** 
	 * Returns all sessions associated with a user.
	 *
	 * @param user Principal object of user of interest.
	 * @return Set of sessions found for a user.
	 */
	public Set findSessionByUser(RSAPrincipal user);

	
	/**
	 * Takes an array of session ids and logs each valid session as if session
	 * was addressed by method Session.logout().  Invalid session ids in the
	 * list do not trigger fail over conditions.  This method is used 
	 * mainly to support management behavior.
	 * 
	 * @param sessions  Array of session IDs that are to be de-allocated.
	 */
	public void logout(String[] sessions);
	
	/**
	 * Log out this session. If the session is transient, the session is not valid. Otherwise,
	 * the Session ID is removed from the Session Manager list. If the session ID is invalid it is ignored.
	 * 
	 * @param sid  Session to remove from list.
	 */
	public void logout(String sid);
	
	/**
	 * Log out a user. If there is a session for this User then its logout method is called and the user is removed from it.
	 * 
	 * @param user  User to remove from session to which user is associated.
	 */
	public void logout(RSAPrincipal user);
	
	
	/**
	 * Logs out the given session.
	 * 
	 * @param session  Session to log out.
	 */
	public void logout(Session session);
	
	/**
	 * Removes a listener from all session event types.
	 * 
	 * @param listener
	 */
	public void removeEventListener(EventListener listener);
	
	
	
	/**
	 * Returns all Sessions who match the supplied attribute values.  Store considered case
	 * sensitive.  So if data is as such modifiers could be required to generate a wanted
	 * result.  Nulls are used to indicate don't cares.
	 * 
	 * @param columnType This specifies whether string value match needs to case sensitive.
	 * @param attribute This a property of session by which attr value set is matched. 
	 * @param sortAttributeName This is session attribute by which resulting matches must be sorted.
	 * @param attrValue Value of Attribute by which result needs to to be filtered.
	 * @return  List of sessions that match the supplied criteria.
	 */
	public Collection searchByAttributeValue(StringSearchType columnType,
			int attribute, String sortAttributeName,
			String attrValue)
			throws InvalidArgumentException;
	
	/**
	 * Returns all Sessions who client IPs match the supplied value.
	 * 
	 * @param typeSearch Specifies the nature of search.
	 * @param sortByAttributeName Name of the Session attribute by which the returned result
	 * 		  is to be sorted
	 * @param clientIP   Client IP by which result is being filtered.
	 * @return   A collection of IMS Sessions that match the supplied client IP.
	 */
	public Collection searchByClientIP(StringSearchType typeSearch,
									   int sortByAttributeName, String clientIP)
		throws InvalidArgumentException;
	
	/**
	 * Returns all Sessions who creation dates match search criteria.  Nulls are wildcards.
	 * 
	 * @param typeSearch Specifies the nature of search.
	 * @param attribute This a property of session by which attr value set is matched. 
	 * @param creationTime value of session creation time by which to filter result.
	 * @return   A collection of IMS Sessions that match the supplied creationTime.
	 */
	public Collection searchByCreationTime(DateSearchType typeSearch, int attribute,
			long creationTime) throws InvalidArgumentException;
	

	/**
	 * Returns all Sessions who last access times match search criteria.  Nulls are wildcards.
	 * 
	 * @param typeSearch Specifies the nature of search.
	 * @param attribute This a property of session by which attr value set is matched. 
	 * @param lastAccessTime The value of session last access by which to filter result.
	 * @return   A collection of Sessions that match the supplied lastAccessTime.
	 */
	public Collection searchByLastAccessTime(DateSearchType typeSearch, int attribute, long lastAccessTime) 
		throws InvalidArgumentException;
	
	/**
	 * Returns all Sessions who match the supplied session names value.
	 * 
	 * @param typeSearch  Specifies kind of value match as a string search type.
	 * @param sortAttributeName  This is session attribute by which resulting matches must be sorted.
	 * @param sessionName  Session name value by which result should be filtered.
	 * @return   A collection of RSA Sessions that match the supplied session name.
	 */
	public Collection searchByName(StringSearchType typeSearch,
									int sortAttributeName, String sessionName)
		throws InvalidArgumentException;
	
	/**
	 * Returns a subject to be associated with session manager. This subject is to be
	 * to be associated with Subject authority implementation responsible for resolving
	 * authority concerns. IMS although not formally secure can still provide session
	 * authority for Subject from service of RSASession.
	 * @param userRef GUID reference to user responsible for subject to be constructed
	 * @param userDomain namespace reference to ultimate user being used to create a path to
	 *        subject
	 * @return Subject resolved subject for identity and path used to construct it,
	 *         null if session is not a identified scope.
	 */
	public Subject getSubjectForSession(String userRef, String userDomain) 
		throws InvalidSessionException;
}
