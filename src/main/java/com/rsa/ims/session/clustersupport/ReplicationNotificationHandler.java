/*
 * Applies session changes that arrive from other cluster nodes to the local session manager.
 * handleClusterNotification reads the notification type code, unpacks the payload and passes it to
 * one private handler. Each handler looks the session up locally and applies the change with the
 * origin tag CLUSTER. Codes 11 to 16 are handled here; other codes go to the superclass.
 * setSessionManager must be called before any notification arrives.
 */
package com.rsa.ims.session.clustersupport;

import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.cache.clustersupport.ClusterNotification;
import com.rsa.ims.cache.clustersupport.ClusterReplicationNotificationHandler;
import com.rsa.ims.logging.Level;
import com.rsa.ims.session.ConcurrentSessionException;
import com.rsa.ims.session.CredentialAlreadyInUseException;
import com.rsa.ims.session.impl.SessionImpl;
import com.rsa.ims.session.impl.SessionManagerImpl;
import com.rsa.security.RSAPrincipal;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import javax.jms.ObjectMessage;

public class ReplicationNotificationHandler extends ClusterReplicationNotificationHandler {
	/**
	 * Every handler dereferences this field, so it must be set before the first notification.
	 */
	private SessionManagerImpl sessionManager = null;
	
    public void setSessionManager(SessionManagerImpl sessionManager) {
		this.sessionManager = sessionManager;
	}
	
    /**
     * Routes by type code. Any Throwable, including a ClassCastException from a malformed payload,
     * is logged at INFO and dropped so the exception does not leave this method.
     */
    @Override
    protected void handleClusterNotification(IMSCacheManager cacheManager, ObjectMessage message, ClusterNotification note) {
        try {
        	Object[] args;
        	switch (note.getType()) {
			case 12:
			    args = (Object[])note.getData();
			    // A third array element marks an impersonating session. Only its presence counts
			    // and its value is never read, so [id, time] creates a normal session and [id,
			    // time, x] creates an impersonating one.
			    if (args.length == 3)
			        handleCreate((String)args[0], (Long)args[1], true);
			    else
			        handleCreate((String)args[0], (Long)args[1], false);
				break;
			case 13:
			    args = (Object[])note.getData();
			    handlePrincipal((String)args[0], (RSAPrincipal)args[1]);
				break;
			case 14:
			    args = (Object[])note.getData();
			    // A Map in the second slot carries a batch of resource access times; otherwise the
			    // payload is [id, resourceName, time].
			    if (args[1] instanceof Map)
			        handleAccesses((String)args[0], (Map)args[1]);
			    else
			        handleAccess((String)args[0], (String)args[1], (Long)args[2]);
				break;
			case 15:
			    args = (Object[])note.getData();
			    // This has the same layout as access notifications: a Map of name to value for a
			    // batch, else [id, name, value].
			    if (args[1] instanceof Map)
			        handleAttributes((String)args[0], (Map)args[1]);
			    else
			        handleAttribute((String)args[0], (String)args[1], (Serializable)args[2]);
				break;
			case 16:
			    // The payload here is the bare session id rather than an array.
			    handleDestroyed((String)note.getData());
				break;
			case 11:
			    // Type 11 carries a whole set of changes for one session in a ChangesHolder.
			    handleChanged((ChangesHolder)note.getData());
				break;
			default:
				super.handleClusterNotification(cacheManager, message, note);
				break;
			}
			
        } 
        catch (Throwable ustex) {
            TRACE.log(Level.INFO, "Unexpected exception during session replication event handling.", ustex);
        }
    }


	private SessionImpl findSession(String id) {
		return (SessionImpl) sessionManager.findSession(id);
	}

	private SessionImpl findSessionWithAccess(String id) {
		return (SessionImpl) sessionManager.findSessionWithAccess(id);
	}

	/**
	 * Creates the replica under the sender's id, then replaces its creation time with the sender's
	 * value. A null return from createSession would throw here and be caught in
	 * handleClusterNotification.
	 */
	private SessionImpl handleCreate(String sessionID, Long creationTime, boolean impersonating) {
    
        SessionImpl sessionImpl = (SessionImpl)sessionManager.createSession(sessionID, false, impersonating, "CLUSTER");
        sessionImpl.setCreationTime(creationTime);
        return sessionImpl;
	}

	private void handlePrincipal(String sessionID, RSAPrincipal principal)
		throws ConcurrentSessionException,
			CredentialAlreadyInUseException {
			
        // A session unknown on this node is ignored rather than created. The other single-purpose
        // handlers below follow the same rule.
        SessionImpl sessionImpl = findSession(sessionID);
        if (sessionImpl != null)
            sessionImpl.setPrincipal(principal, true, "CLUSTER");
	}

	private void handleAccess(String sessionID, String resourceName, Long timeAccessed) {
        SessionImpl sessionImpl = findSessionWithAccess(sessionID);
        if (sessionImpl != null) 
            sessionImpl.setLastAccessedTime(resourceName, timeAccessed.longValue(), "CLUSTER");
	}

	private void handleAccesses(String sessionID, Map lastAccesses) {
        SessionImpl sessionImpl = findSessionWithAccess(sessionID);
        if (sessionImpl != null) {
            // Applies each resource name to time entry in the map's iteration order. A value that
            // is not a Long fails the cast.
            for (Iterator i = lastAccesses.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry)i.next();
                sessionImpl.setLastAccessedTime((String)entry.getKey(), ((Long)entry.getValue()).longValue(), "CLUSTER");
            }
        }
	}

    private void handleAttribute(String sessionID, String name, Serializable value) {
        SessionImpl sessionImpl = findSession(sessionID);
        if (sessionImpl != null)
            sessionImpl.setAttribute(name, value, "CLUSTER");
    }
    
	private void handleAttributes(String sessionID, Map attrs) {
        SessionImpl sessionImpl = findSession(sessionID);
        if (sessionImpl != null)
            for (Iterator i = attrs.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry)i.next();
                sessionImpl.setAttribute((String)entry.getKey(), (Serializable)entry.getValue(), "CLUSTER");
            }
	}

	private void handleDestroyed(String sessionID) {
        SessionImpl sessionImpl = findSession(sessionID);
        if (sessionImpl != null)
            sessionImpl.expire("CLUSTER");
	}

	private void handleChanged(ChangesHolder changes)
		throws ConcurrentSessionException, CredentialAlreadyInUseException {
		
        SessionImpl sessionImpl = null;
        // A new session is created from the holder's id, creation time and impersonation flag;
        // otherwise the existing local copy is used. If no local copy exists, all changes are
        // dropped.
        if (changes.isNew())
            sessionImpl = handleCreate(changes.getId(), changes.getCreationTime(), changes.isImpersonation());
        else
            sessionImpl = findSession(changes.getId());
        if (sessionImpl != null) {
            // the principal is applied first
            if (changes.getPrincipal() != null)
                sessionImpl.setPrincipal(changes.getPrincipal(), true, "CLUSTER");
            // now set the rest of the attributes
            if (changes.getLastResourceAccessTimes() != null)
    			for (Iterator i = changes.getLastResourceAccessTimes().entrySet().iterator(); i.hasNext(); ) {
    				Map.Entry entry = (Map.Entry)i.next();
    				sessionImpl.setLastAccessedTime((String)entry.getKey(), ((Long)entry.getValue()).longValue(), "CLUSTER");
    			}
            // A null map is skipped. Entries that are present are applied one by one with the
            // CLUSTER origin.
            if (changes.getAttributes() != null)
    			for (Iterator i = changes.getAttributes().entrySet().iterator(); i.hasNext(); ) {
    				Map.Entry entry = (Map.Entry)i.next();
    				sessionImpl.setAttribute((String)entry.getKey(), (Serializable)entry.getValue(), "CLUSTER");
    			}
        }
	}

}
