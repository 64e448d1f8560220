/*
 * A session replication message carrying a type code, the cache id and a payload whose shape
 * depends on the type, as built by ChangesHolder and ReplicationListenerImpl.
 */
package com.rsa.ims.session.clustersupport;

import com.rsa.ims.cache.clustersupport.ClusterReplicationNotification;

import java.io.Serializable;

/**
 * Notifications passed by a ReplicationListener.
 *    
 */
public class ReplicationNotification extends ClusterReplicationNotification {

    private static final long serialVersionUID = -7463191744022390656L;
    
    public static final int SESSION_CHANGED = 11;
    public static final int SESSION_CREATED = 12;
    public static final int SESSION_PRINCIPAL = 13;
    public static final int SESSION_ACCESS = 14;
    public static final int SESSION_ATTRIBUTE = 15;
    public static final int SESSION_DESTROYED = 16;
    
    static {
        // When this class is loaded, a display name is registered for each session type code in
        // the inherited TYPES table.
        TYPES.add(SESSION_CHANGED, "sessionChanged");
        TYPES.add(SESSION_CREATED, "sessionCreated");
        TYPES.add(SESSION_PRINCIPAL, "sessionPrincipalChanged");
        TYPES.add(SESSION_ACCESS, "sessionAccessed");
        TYPES.add(SESSION_ATTRIBUTE, "sessionAttributeChanged");
        TYPES.add(SESSION_DESTROYED, "sessionDestroyed");
    }
    
    /**
     * Passes the type, cache id and payload unchanged to the superclass.
     */
    public ReplicationNotification(int type, String cacheId, Serializable payload) {
        super(type, cacheId, payload);
    }   
}
