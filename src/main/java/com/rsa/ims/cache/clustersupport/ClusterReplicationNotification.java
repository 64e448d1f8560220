package com.rsa.ims.cache.clustersupport;

import java.io.Serializable;

/**
 * Subclass of ClusterNotification that adds data replication updates.
 *
 */
public class ClusterReplicationNotification extends ClusterNotification {

    private static final long serialVersionUID = -98051705466785523L;

    /**
     * Reproduces a add entry operation to the cotent of the cache.
     */
    public static final int ADD_ENTRY = 5;

    /**
     * Reproduces a remove entry operation to the cotent of the cache.
     */
    public static final int REMOVE_ENTRY = 6;

    /**
     * Reproduces a update entry operation to the cotent of the cache.
     */
    public static final int UPDATE_ENTRY = 7;

    /**
     * Requests download of cache contents.
     */
    public static final int CACHE_DOWNLOAD_REQUEST = 8;

    /**
     * Answers a download request, offering to upload the cache contents.
     */
    public static final int CACHE_DOWNLOAD_ACKNOWLEDGE = 9;

    /**
     * Notifies the participant that download of cache contents has been 
     * completed.
     */
    public static final int CACHE_DOWNLOAD_COMPLETE = 10;

    static {
        // Appends to the shared TYPES list at indexes 5 to 10. This works because the superclass
        // static block has already filled 0 to 4. The names exist only once this class has loaded.
        TYPES.add(ADD_ENTRY, "addEntry");
        TYPES.add(REMOVE_ENTRY, "removeEntry");
        TYPES.add(UPDATE_ENTRY, "updateEntry");
        TYPES.add(CACHE_DOWNLOAD_REQUEST, "cacheDownloadRequest");
        TYPES.add(CACHE_DOWNLOAD_ACKNOWLEDGE, "cacheDownloadAcknowledged");
        TYPES.add(CACHE_DOWNLOAD_COMPLETE, "cacheDownloadCompleted");
    }

    /**
     * Convenience constructor for creating a cluster notification object.
     *
     * @param type type of notification, defined by class constants
     * @param cacheId id of cache
     * @param data the operation specific key data used to identify the
     * operation to execute.
     */
    public ClusterReplicationNotification(int type, String cacheId, Serializable data) {
        super(type, cacheId, data);
    }
}
