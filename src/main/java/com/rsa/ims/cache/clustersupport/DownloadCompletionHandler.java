package com.rsa.ims.cache.clustersupport;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Handler for completed cache download.
 *
 */
public class DownloadCompletionHandler {

    /**
     * The synchronized wrapper lets add and contains be called from several threads. Ids are never
     * removed, so a cache stays marked for the life of this instance.
     */
    private Collection<String> downloadComplete = Collections.synchronizedCollection(new HashSet<String>());

    /**
     * Indicates that download of a cache has been completed.
     *
     * @param cacheId id of the cache
     */
    public void setDownloadComplete(String cacheId) {
        // Adding an id that is already present changes nothing.
        downloadComplete.add(cacheId);
    }

    /**
     * Checks if the download of a cache has been completed.
     *
     * @param cacheId id of the cache
     * @return true - download completed, false - not completed
     */
    public boolean isDownloadComplete(String cacheId) {
        return downloadComplete.contains(cacheId);
    }

    /**
     * Returns a string of the instance.
     * 
     * @return string of instance
     */
    @Override
    public String toString() {
        return "DownloadCompletionHandler[completed=" + downloadComplete + "]";
    }
}
