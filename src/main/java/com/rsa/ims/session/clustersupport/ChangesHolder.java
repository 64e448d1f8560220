/*
 * Collects the pending changes of one session and turns them into a single
 * ReplicationNotification. Each setter stores a value and raises a change counter the first time
 * that kind of change appears; setCreationTime raises it on every call. buildNotification reads
 * the counter. With no changes it returns null, with one it sends only the changed value as a
 * compact Object[] payload, and with more it sends the holder itself. The counter and its lock are
 * transient, so a holder sent whole carries only the recorded values.
 */
package com.rsa.ims.session.clustersupport;

import com.rsa.security.RSAPrincipal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holder of Session changes so they can be replicated across a cluster ring.
 */
public final class ChangesHolder implements Serializable {


    private static final long serialVersionUID = 5905579049142009538L;

    // When serializing only portions of this class, we optimize them into the
    // appropriate ReplicationNotification.
    private String id = null;
    private RSAPrincipal principal = null;
    private long creationTime = 0;
    /**
     * Maps resource name to last access time, kept in insertion order. Created on the first
     * access.
     */
    private Map<String,Long> lastResourceAccessTimes = null;
    /**
     * Maps attribute name to value. ReplicationListenerImpl stores null here for a removed
     * attribute.
     */
    private Map<String,Serializable> attributes = null;
    private boolean isImpersonation = false;
    
    // Count changes.  This class will be serialized as a whole only if there is
    // a change to more than one thing in it. 
    private transient int changes = 0;
    
    // Per-instance lock guarding the change count.
    private transient Object changesLock = new Object();
    
    
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RSAPrincipal getPrincipal() {
        return principal;
    }

    /**
     * A change is counted only when no principal is held before the call, so a later login updates
     * the value without raising the count.
     */
    public synchronized void setPrincipal(RSAPrincipal principal) {
        if (this.principal == null) {
            synchronized(changesLock) {
                changes++;
            }
        }
        this.principal = principal;
    }

    public Long getCreationTime() {
        return new Long(creationTime);
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
        synchronized(changesLock) {
            changes++;
        }
    }
    
    public Map getLastResourceAccessTimes() {
        return lastResourceAccessTimes;
    }

    /**
     * Repeated accesses to the same resource keep one entry holding the latest time. Only the
     * creation of the map counts as a change.
     */
    public synchronized void setLastAccessedTime(String resource, long time) {
        if (lastResourceAccessTimes == null) {
            lastResourceAccessTimes = new LinkedHashMap<String,Long>();
            synchronized(changesLock) {
                changes++;
            }
        }
        lastResourceAccessTimes.put(resource, new Long(time));
    }

    public Map getAttributes() {
        return attributes;
    }

    /**
     * Counts once per holder however many attributes are set. A later put overwrites the earlier
     * value for the same key.
     */
    public synchronized void setAttribute(String key, Serializable value) {
        if (attributes == null) {
            attributes = new HashMap<String,Serializable>();
            synchronized(changesLock) {
                changes++;
            }
        }
        attributes.put(key, value);
    }
    
    public boolean isImpersonation() {
    	return this.isImpersonation;
    } 
    
    /**
     * Not counted as a change. It only adds a flag to the creation payload.
     */
    public void setImpersonation() {
    	this.isImpersonation = true;
    }
    
    /**
     * The field starts at 0, so a creation time of 0 means no creation was recorded.
     */
    public boolean isNew() {
        return (creationTime != 0) ? true : false;
    }

    /**
     * This action will be packaged up in a ReplicationNotification for distribution.
     * @return The notification, or null if nothing changed.
     */
    protected ReplicationNotification buildNotification(String targetId, String cacheId) {
        int type = -1;
        Serializable payload = null;
        
        if (changes == 0) {
            return null;
        }
 
        // With more than one kind of change, the whole holder is sent with its id set to the
        // session id. For example, a creation followed by an attribute set gives count 2 and
        // SESSION_CHANGED.
        if (changes > 1) {
            this.id = targetId;
            type = ReplicationNotification.SESSION_CHANGED;
            payload = this;
        } else {
            // With exactly one change, the kind is chosen in the order creation, principal,
            // access, attribute.
            if (isNew()) {
                type = ReplicationNotification.SESSION_CREATED;
                if (isImpersonation) {
                	payload =  new Object[] { targetId, this.getCreationTime(), Boolean.TRUE};
                } else {
                	payload =  new Object[] { targetId, this.getCreationTime() };
                }
                
            } else {
                if (principal != null) {
                    type = ReplicationNotification.SESSION_PRINCIPAL;
                    payload = new Object[] { targetId, principal };
                } else if (lastResourceAccessTimes != null) {
                    type = ReplicationNotification.SESSION_ACCESS;
                    // A single entry is flattened to [id, key, value]; several entries are sent as
                    // [id, map].
                    if (lastResourceAccessTimes.size() == 1) {
                        Map.Entry entry = (Map.Entry)lastResourceAccessTimes.entrySet().iterator().next();
                        payload = new Object[] { targetId, entry.getKey(), entry.getValue() };
                    } else {
                        payload = new Object[] { targetId, lastResourceAccessTimes };
                    }
                } else if (attributes != null) {
                    type = ReplicationNotification.SESSION_ATTRIBUTE;
                    if (attributes.size() == 1) {
                        Map.Entry entry = (Map.Entry)attributes.entrySet().iterator().next();
                        payload = new Object[] { targetId, entry.getKey(), entry.getValue() };
                    } else {
                        payload = new Object[] { targetId, attributes };
                    }
                } else {
                    // If no field is set, type stays -1 and payload stays null, and that
                    // notification is still returned.
                    System.out.println("Unexpected state of changes.");
                }
                
            }
        }
        
        return new ReplicationNotification(type, cacheId, payload);

    }
    
	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append("[ChangesHolder");
		sb.append(" id=").append(this.id);
		if (isNew()) sb.append(" isNew");
		sb.append(" creationTime=").append(creationTime);
		if (isImpersonation) sb.append(" isImpersonation");
		sb.append(" principal=").append(principal);
		sb.append(" lastResourceAccessTimes=").append(this.lastResourceAccessTimes);
		sb.append(" attributes=").append(attributes);
		sb.append("]");
		return sb.toString();
	}


}
