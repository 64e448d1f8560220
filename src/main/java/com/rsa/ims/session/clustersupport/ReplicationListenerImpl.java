/*
 * Turns local session events into cluster ReplicationNotifications. Each handler first skips
 * transient sessions and events whose origin is NESTED or CLUSTER, so changes already applied from
 * the cluster are not sent again. The remaining events are recorded in the session's
 * ChangesHolder, which this class creates through newChange as the ChangeFactory. replicate later
 * takes the holder from the session through processChanges and sends the notification it builds,
 * while sessionDestroyed sends at once. Every notification carries the cacheId from setCacheId,
 * which is null until that call.
 */
package com.rsa.ims.session.clustersupport;

import com.rsa.ims.cache.clustersupport.BatchNotificationProcessor;
import com.rsa.ims.logging.Level;
import com.rsa.ims.session.ChangeFactory;
import com.rsa.ims.session.ChangeOwner;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.ReplicationListener;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionAccessEvent;
import com.rsa.ims.session.SessionAccessListener;
import com.rsa.ims.session.SessionAttributeListener;
import com.rsa.ims.session.SessionAuthenticationEvent;
import com.rsa.ims.session.SessionAuthenticationListener;
import com.rsa.ims.session.SessionBindingEvent;
import com.rsa.ims.session.SessionEvent;
import com.rsa.ims.session.SessionListener;
import com.rsa.ims.session.impl.SessionImpl;

import java.io.Serializable;

/**
 * A Session listener whose sole purpose is to provide cluster support.  Change
 * events are acquired and sent out as notifications.  See
 * {@linkplain ReplicationNotification} for more info on format.
 * 
 */
public class ReplicationListenerImpl extends BatchNotificationProcessor 
	implements ReplicationListener, ChangeFactory,
						SessionListener, SessionAccessListener,
						SessionAttributeListener, SessionAuthenticationListener {

    /**
     * Marks events that came from cluster replication. Every handler ignores events with this
     * origin.
     */
    private static final String CLUSTER_ORIGIN = "CLUSTER";

    /**
     * Copied into each notification sent; null until setCacheId is called.
     */
    private String cacheId;

    public ReplicationListenerImpl() {
        super();
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.ReplicationListener#setCacheId(java.lang.String)
     */
    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }
	
    /* (non-Javadoc)
     * @see com.rsa.ims.session.ChangeFactory#newChange()
     */
    public Object newChange() {
        // A fresh holder has a change count of 0, so buildNotification on it returns null.
        return new ChangesHolder();
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.ReplicationListener#replicate(com.rsa.ims.session.ChangeOwner)
     */
    public void replicate(ChangeOwner coSession) {
        // processChanges hands over the changes the session has collected. A null result means
        // nothing was collected, so nothing is sent.
        ChangesHolder changes = (ChangesHolder)coSession.processChanges();
        if (changes != null) {
            // The session id becomes the target id in the payload. The cast requires the
            // ChangeOwner to also be a Session.
            ReplicationNotification notification = changes.buildNotification(((Session)coSession).getId(), cacheId);
            if (notification != null) {
                // A holder with zero recorded changes gives a null notification, and nothing is
                // sent.
                sendNotification(notification, null);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.SessionAccessListener#access(com.rsa.ims.session.SessionAccessEvent)
     */
    public void access(SessionAccessEvent event) {
        String eventOrigin = event.getOrigin();
        // Each handler below applies the same filter: transient sessions and NESTED or CLUSTER
        // origins record nothing.
        if (event.getSession().isTransient() ||
        		SessionEvent.NESTED.equals(eventOrigin) ||
        		CLUSTER_ORIGIN.equals(eventOrigin)) {
        	return;
        }
        
        if(TRACE.isEnabled(Level.INFO)) TRACE.log(Level.INFO, "access called (" + event + ")");
        // getChanges is given this listener, which implements ChangeFactory. The access time goes
        // into the holder's ordered map under the resource name.
        ChangesHolder holder =  (ChangesHolder)((SessionImpl)event.getSession()).getChanges(this);
        holder.setLastAccessedTime(event.getResource(), event.getTime());
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.SessionAttributeListener#attributeAdded(com.rsa.ims.session.SessionBindingEvent)
     */
    public void attributeAdded(SessionBindingEvent event) {
        String eventOrigin = event.getOrigin();
        if (event.getSession().isTransient() ||
        		SessionEvent.NESTED.equals(eventOrigin) ||
        		CLUSTER_ORIGIN.equals(eventOrigin)) {
        	return;
        }
        
        if(TRACE.isEnabled(Level.INFO)) TRACE.log(Level.INFO, "attributeAdded called (" + event + ")");
        SessionImpl sessionImpl = (SessionImpl)event.getSession();
        ChangesHolder holder =  (ChangesHolder)sessionImpl.getChanges(this);
        // The value is cast to Serializable, so a non-serializable attribute value fails here with
        // a ClassCastException.
        holder.setAttribute(event.getName(), (Serializable)event.getValue());
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.SessionAttributeListener#attributeRemoved(com.rsa.ims.session.SessionBindingEvent)
     */
    public void attributeRemoved(SessionBindingEvent event) {
        String eventOrigin = event.getOrigin();
        if (event.getSession().isTransient() ||
        		SessionEvent.NESTED.equals(eventOrigin) ||
        		CLUSTER_ORIGIN.equals(eventOrigin)) {
        	return;
        }
        
        if(TRACE.isEnabled(Level.INFO)) TRACE.log(Level.INFO, "attributeRemoved called (" + event + ")");
        SessionImpl sessionImpl = (SessionImpl)event.getSession();
        ChangesHolder holder =  (ChangesHolder)sessionImpl.getChanges(this);
        // A null value records the removal, and it counts as an attribute change like any other.
        holder.setAttribute(event.getName(), null);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.SessionAttributeListener#attributeReplaced(com.rsa.ims.session.SessionBindingEvent)
     */
    public void attributeReplaced(SessionBindingEvent event) {
        String eventOrigin = event.getOrigin();
        if (event.getSession().isTransient() ||
        		SessionEvent.NESTED.equals(eventOrigin) ||
        		CLUSTER_ORIGIN.equals(eventOrigin)) {
        	return;
        }

        if(TRACE.isEnabled(Level.INFO)) TRACE.log(Level.INFO, "attributeReplaced called (" + event + ")");
        try {
            SessionImpl sessionImpl = (SessionImpl)event.getSession();
            ChangesHolder holder =  (ChangesHolder)sessionImpl.getChanges(this);
            String name = event.getName();
            // The value is read from the session at this moment rather than from the event. If the
            // session is invalid, the exception is swallowed and nothing is recorded.
            holder.setAttribute(name, sessionImpl.getAttribute(name));
        } catch (InvalidSessionException ise) {
            ;
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.SessionAuthenticationListener#login(com.rsa.ims.session.SessionAuthenticationEvent)
     */
    public void login(SessionAuthenticationEvent event) {
        String eventOrigin = event.getOrigin();
        if (event.getSession().isTransient() ||
        		SessionEvent.NESTED.equals(eventOrigin) ||
        		CLUSTER_ORIGIN.equals(eventOrigin)) {
        	return;
        }

        if(TRACE.isEnabled(Level.INFO)) TRACE.log(Level.INFO, "login called (" + event + ")");
        // Record the session's current principal as the change.
        try {
            SessionImpl sessionImpl = (SessionImpl)event.getSession();
            ChangesHolder holder =  (ChangesHolder)sessionImpl.getChanges(this);
            // Records the session's current principal rather than the value in the event. An
            // invalid session leaves the holder unchanged.
            holder.setPrincipal(sessionImpl.getPrincipal());
        } catch (InvalidSessionException ise) {
            ;
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.SessionAuthenticationListener#logout(com.rsa.ims.session.SessionAuthenticationEvent)
     */
    public void logout(SessionAuthenticationEvent event) {
        String eventOrigin = event.getOrigin();
        if (event.getSession().isTransient() ||
        		SessionEvent.NESTED.equals(eventOrigin) ||
        		CLUSTER_ORIGIN.equals(eventOrigin)) {
        	return;
        }
       
        // Logout is only traced. No change is recorded, so no notification follows from it.
        if(TRACE.isEnabled(Level.INFO)) TRACE.log(Level.INFO, "logout called (" + event + ")");
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.SessionListener#sessionCreated(com.rsa.ims.session.SessionEvent)
     */
    public void sessionCreated(SessionEvent event) {
        String eventOrigin = event.getOrigin();
        if ( event.getSession().isTransient() ||
        		SessionEvent.NESTED.equals(eventOrigin) ||
        		CLUSTER_ORIGIN.equals(eventOrigin)) {
        	return;
        }

        if(TRACE.isEnabled(Level.INFO)) TRACE.log(Level.INFO, "sessionCreated called (" + event + ")");
        // Record the creation time and, for impersonation sessions, the impersonation flag.
        try {
            SessionImpl sessionImpl = (SessionImpl)event.getSession();
            ChangesHolder holder =  (ChangesHolder)sessionImpl.getChanges(this);
            // A nonzero creation time marks the holder as new. When it is the only change,
            // buildNotification sends it as SESSION_CREATED.
            holder.setCreationTime(sessionImpl.getCreationTime());
            if (sessionImpl.isImpersonation()) {
            	// Impersonation adds Boolean.TRUE as a third element of the creation payload.
            	holder.setImpersonation();
            }
        } catch (InvalidSessionException ise) {
            ;
        }
            }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.SessionListener#sessionDestroyed(com.rsa.ims.session.SessionEvent)
     */
    public void sessionDestroyed(SessionEvent event) {
        String eventOrigin = event.getOrigin();
        if ( event.getSession().isTransient() ||
        		SessionEvent.NESTED.equals(eventOrigin) ||
        		CLUSTER_ORIGIN.equals(eventOrigin)) {
        	return;
        }

        if(TRACE.isEnabled(Level.INFO)) TRACE.log(Level.INFO, "sessionDestroyed called (" + event + ")");
        SessionImpl sessionImpl = (SessionImpl)event.getSession();
        // Destruction bypasses the holder and is sent at once with the session id as payload.
        ReplicationNotification notification = new ReplicationNotification(ReplicationNotification.SESSION_DESTROYED, cacheId, sessionImpl.getId());
        sendNotification(notification, null);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.session.SessionListener#sessionUpdated(com.rsa.ims.session.SessionEvent)
     */
    public void sessionUpdated(SessionEvent event) {
        String eventOrigin = event.getOrigin();
        if (event.getSession().isTransient() ||
        		SessionEvent.NESTED.equals(eventOrigin) ||
        		CLUSTER_ORIGIN.equals(eventOrigin)) {
        	return;
        }
        
        // Only traced; nothing is recorded or sent.
        if(TRACE.isEnabled(Level.INFO)) TRACE.log(Level.INFO, "sessionUpdated called (" + event + ")");
    }

}
