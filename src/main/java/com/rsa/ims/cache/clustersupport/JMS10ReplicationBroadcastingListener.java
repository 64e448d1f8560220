/*
 * Propagates cache entry additions and updates to the cluster as replication notifications, and
 * loads the cluster's cache contents into this node when synch is called. The download handler,
 * notification service and work manager setters must all be called before synch, because synch and
 * the deferred path use all three. synch sets the handler's cache id and may download at once;
 * checkForDeferredDownload then checks for completion and otherwise registers a
 * DeferredDownloadHandler. When the server reaches its running state, that handler unregisters
 * itself and schedules itself on the work manager. finishDownload ends both deferred paths by
 * auditing the result.
 */
package com.rsa.ims.cache.clustersupport;

import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.rsa.ims.cache.SynchAware;
import com.rsa.ims.common.jmx.AbstractServerStateListener;
import com.rsa.ims.common.jmx.JMXNotificationService;
import com.rsa.ims.common.jmx.JMXNotificationServiceException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import commonj.work.Work;
import commonj.work.WorkManager;

/**
 * Replicating broadcasting listener for clusters using JMS 1.0
 */
public class JMS10ReplicationBroadcastingListener extends JMS10BroadcastingListener implements SynchAware {

    /**
     * Source of the server used by the deferred handler, and the place where that handler
     * registers and unregisters.
     */
    private JMXNotificationService       notificationService;

    /**
     * Does the actual contents download and tracks, per cache id, whether it has completed; synch
     * dereferences it, so it must be set first.
     */
    private ClusterCacheContentsDownloadHandler downloadHandler = null;

    /**
     * Runs the DeferredDownloadHandler once the server is running.
     */
    private WorkManager                  workManager;

    /**
     * Makes synch one-shot for the life of this listener.
     */
    private boolean                      synchDone              = false;

    public JMS10ReplicationBroadcastingListener() {
        super();
        setRemovePropagation(true);
    }

    public void setDownloadHandler(ClusterCacheContentsDownloadHandler downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    public void setNotificationService(JMXNotificationService notificationService) {
        this.notificationService = notificationService;
    }

    public void setWorkManager(WorkManager workManager) {
        this.workManager = workManager;
    }

    /**
     * Sends a replication notification carrying the added entry, tagged with this listener's cache
     * id, but only for events that pass shouldProcess.
     */
    public void cacheEntryAdded(CacheEntryEvent event) {
        if (shouldProcess(event)) {
            if (TRACE.isEnabled(Level.INFO)) {
                TRACE.log(Level.INFO, "cacheEntryAdded called (" + event + ")");
            }

            // 5 = entry added
            sendNotification(new ClusterReplicationNotification(5, getCacheId(), event
                    .getEntry()), null);
        }
    }

    /**
     * Same as cacheEntryAdded but with the update code, so peers can tell an update from an
     * addition.
     */
    public void cacheEntryUpdated(CacheEntryEvent event) {
        if (shouldProcess(event)) {
            if (TRACE.isEnabled(Level.INFO)) {
                TRACE.log(Level.INFO, "cacheEntryUpdated called (" + event + ")");
            }

            // 7 = entry updated
            sendNotification(new ClusterReplicationNotification(7, getCacheId(), event
                    .getEntry()), null);
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.cache.SynchAware#synch()
     */
    public void synch() {
        // The flag is set before any download work, so a synch that throws still blocks later
        // retries.
        if (synchDone) {
            return;
        }

        synchDone = true;

        // Must come before run and isDownloadComplete, which both work on this cache id.
        downloadHandler.setCacheId(getCacheId());

        // The property defaults to "true" when absent, so nothing is downloaded here by default;
        // only a value such as "false" runs the download on this thread.
        try {
            // download immediately only when deferred synchronization is switched off
            if (!System.getProperty("ims.cache.deferred.synchronize", "true").equals("true")) {
                downloadHandler.run();
            }
        } catch (Exception e) {
            // Any failure of the immediate download is audited and rethrown, so
            // checkForDeferredDownload is skipped.
            AUDIT.logSystemEvent(SystemActionKey.JMS_CONTENTS_DOWNLOAD, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
                    getCacheId());
            throw new ClusterInitializationException("Unexpected exception", e);
        }

        // Also runs after an immediate download: if that download completed, this only audits
        // success; otherwise a deferred download is still scheduled.
        checkForDeferredDownload();
    }

    private void checkForDeferredDownload() throws ClusterInitializationException {
        if (!downloadHandler.isDownloadComplete(getCacheId())) {
            // register a listener that schedules the download once the server is running
            try {
                // The constructor fetches the server from notificationService, which can throw the
                // JMXNotificationServiceException handled below.
                DeferredDownloadHandler handler = new DeferredDownloadHandler();
                // The handle returned by addListener is kept so onServerRunning can remove exactly
                // this registration.
                handler.setListener(notificationService.addListener(handler));
                handler.startup();

                AUDIT.logSystemEvent(SystemActionKey.JMS_SCHEDULE_DEFERRED_CONTENTS_DOWNLOAD, new String[] { getCacheId() });
                if (TRACE.isEnabled(Level.INFO)) {
                    String msg = "Scheduled deferred download of cache contents for " + getCacheId();
                    TRACE.log(Level.INFO, msg);
                    System.out.println(msg);
                }

            } catch (JMXNotificationServiceException e) {
                AUDIT.logSystemEvent(SystemActionKey.JMS_SCHEDULE_DEFERRED_CONTENTS_DOWNLOAD, Result.FAIL,
                        ReasonKey.UNEXPECTED_EXCEPTION, e, getCacheId());

                String msg = "Failed to schedule deferred cache contents download for " + getCacheId();
                if (TRACE.isEnabled(Level.ERROR)) {
                    TRACE.log(Level.ERROR, msg, e);
                    System.out.println(msg);
                }

                // Registration failure stops cluster initialization instead of leaving the cache
                // without contents.
                throw new ClusterInitializationException(msg, e);
            }

        } else {
            AUDIT.logSystemEvent(SystemActionKey.JMS_CONTENTS_DOWNLOAD, new String[] { getCacheId() });
            if (TRACE.isEnabled(Level.INFO)) {
                String msg = "Download of cache contents for " + getCacheId() + " succeeded.";
                TRACE.log(Level.INFO, msg);
                System.out.println(msg);
            }
        }
    }

    // stores the running thread so release() can interrupt it
    private final class DeferredDownloadHandler extends AbstractServerStateListener implements Work {

        /**
         * Registration handle from addListener, passed back to removeListener.
         */
        private Object  listener;

        /**
         * Non-null only while run executes on a work-manager thread.
         */
        private Thread  runningThread = null;

        public DeferredDownloadHandler() throws JMXNotificationServiceException {
            super(JMS10ReplicationBroadcastingListener.this.notificationService.getServer());
        }

        public void setListener(Object listener) {
            this.listener = listener;
        }


        /**
         * Unregisters before scheduling; if either step throws, finishDownload still runs, which
         * marks the download complete without retrying.
         */
        protected void onServerRunning() {
            // schedule the deferred cache contents download
            try {
                notificationService.removeListener(listener);
                workManager.schedule(this);
            } catch (Exception e) {
                if (TRACE.isEnabled(Level.ERROR)) {
                    TRACE.log(Level.ERROR, "Unexpected exception, failed to start deferred download", e);
                }
                finishDownload();
            }
        }

        public void run() {
            try {
                if (TRACE.isEnabled(Level.INFO)) {
                    String msg = "Starting deferred download of cache contents for " + getCacheId() + ".";
                    TRACE.log(Level.INFO, msg);
                    System.out.println(msg);
                }

                // can be long running so release() gets the thread to interrupt
                runningThread = Thread.currentThread();
                downloadHandler.run();
            } finally {
                // Runs whether the download returns, throws or is interrupted, so the completion
                // state and audit are always recorded before the thread reference is cleared.
                finishDownload();
                runningThread = null;
            }
        }


        /**
         * Interrupts only a download in progress; before or after run this does nothing.
         */
        public void release() {
            if (runningThread != null) {
                runningThread.interrupt();
            }
        }

        /**
         * Tells the commonj work manager that this work is not long-lived.
         */
        public boolean isDaemon() {
            return false;
        }

    }

    /**
     * Audits success when the handler reports completion; otherwise it forces the completion flag
     * on, so later isDownloadComplete checks return true even though contents may be partial.
     */
    protected void finishDownload() {
        if (downloadHandler.isDownloadComplete(getCacheId())) {
            if (TRACE.isEnabled(Level.INFO)) {
                String msg = "Deferred download of cache contents for " + getCacheId() + " successful.";
                TRACE.log(Level.INFO, msg);
                System.out.println(msg);
            }

            AUDIT.logSystemEvent(SystemActionKey.JMS_DEFERRED_CONTENTS_DOWNLOAD, new String[] { getCacheId() });
        } else {
            // download incomplete; mark it complete anyway
            downloadHandler.setDownloadComplete(getCacheId());

            if (TRACE.isEnabled(Level.WARN)) {
                String msg = "Deferred download of cache contents for " + getCacheId() + " incomplete.";
                TRACE.log(Level.WARN, msg);
                System.out.println(msg);
            }
            AUDIT.logSystemEvent(SystemActionKey.JMS_DEFERRED_CONTENTS_DOWNLOAD, Result.WARN,
                    ReasonKey.JMS_OPERATION_FAILED, getCacheId());
        }
    }

}
