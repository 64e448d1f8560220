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
 * This interface defines various methods pertaining to the creation,
 * retrieval, and management of sessions.
 */
public interface SessionManager {
	/**
	 * Alternate component ID.
	 */
	public static final String COMPONENT_ID = "SessionManager";
	/**
	 * Attribute names local to the server, not visible through client APIs.
	 * @param name The attribute name to add.
	 */
	public void addServerOnlyAttribute(String name);
	/**
	 * Returns the time out reference used for command API contexts.
	 * @return The time out reference.
	 */
	public String getCommandAPITimeoutRef();
	/**
	 * Returns the set of current session IDs visible to the caller.
	 * @return A set of current session IDs.
	 */
	public Set getSessionIds();
	
	/**
	 * Returns the set of session objects visible to the caller.
	 * @return A set of current sessions.
	 */
	public Set getSessions();
	/**
	 * Returns the set of users with active sessions visible to the caller.
	 * @return A set of users with active sessions.
	 */
	public Set getUsers();
	/**
	 * The methods from here on have no comments. Set and Collection results are raw types, so
	 * callers cast their elements.
	 */
	public void addEventListener(EventListener listener);
	public Session findSession(String id);
	/**
	 * Overload that also takes an hmac; ID_HMAC_SEP below is the separator named for joining an ID
	 * and its hmac.
	 */
	public Session findSession(String id,String hmac);
	/**
	 * Unlike findSession, this declares InvalidSessionException and
	 * InsufficientPrivilegeException.
	 */
	public Session getSession(String id) throws InvalidSessionException,InsufficientPrivilegeException;
	public Set findSessionByUser(RSAPrincipal principal);
	public Set findSessionByUser(String userName);
	public boolean isServerOnlyAttribute(String name);
	public void removeEventListener(EventListener listener);
	/**
	 * Values must be Serializable; the call can fail for an invalid session or missing privilege.
	 */
	public void setSessionAttribute(String sessionID, String key, Serializable attrValue)
		throws InvalidSessionException, InsufficientPrivilegeException;
	public Session createSession();
	/**
	 * Callers must handle all five declared checked exceptions.
	 */
	public Session createImpersonationSession(String impersonatorId,String targetId)
		throws InvalidCredentialException,InsufficientPrivilegeException,InvalidArgumentException,GUID.UnknownGUIDTypeException,CredentialAlreadyInUseException;

	public Session createTransientSession(); 
	public String getImpersonationToken(String sessionId,long tokenTTL,String impersonation)
		throws InvalidSessionException,NoCredentialsException,InsufficientPrivilegeException,InvalidArgumentException;
	/**
	 * All search methods take a search type plus an int filter and declare
	 * InvalidArgumentException.
	 */
	public Collection searchByAttributeValue(StringSearchType type,int filter,String key,String value)
		throws InvalidArgumentException;
	public Collection searchByClientIP(StringSearchType type,int filter,String value)
		throws InvalidArgumentException;
	public Collection searchByCreationTime(DateSearchType type,int filter,long value)
		throws InvalidArgumentException;
	
	public Collection searchByLastAccessTime(DateSearchType type,int filter,long value)
		throws InvalidArgumentException;
	public Collection searchByName(StringSearchType type,int filter,String value)
		throws InvalidArgumentException;
	
	/**
	 * Three logout overloads: an array of IDs, one ID, or every session of a principal.
	 */
	public void logout(String[] sessionIDs);
	
	public void logout(String sessionID);
	/**
	 * Logout by RSAPrincipal.  See logout(String[] sessionIDs)
	 * @param principal RSAPrincipal
	 */
	public void logout(RSAPrincipal principal);
	
	/**
	 * Returns the subject for the given session.
	 * @param sessionId The session ID.
	 * @param server The server.
	 * @return The subject of the session.
	 */
	public Subject getSubjectForSession(String sessionId,String server) throws InvalidSessionException;
	
	/**
	 * Interface constants are implicitly public static final.
	 */
	public static final String ID_HMAC_SEP = "-";
}
