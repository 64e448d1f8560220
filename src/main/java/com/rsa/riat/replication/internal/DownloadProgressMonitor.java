/*
 * Tracks per-peer download progress, full-update uploads to data listeners, and a single
 * full-update state, with start-unless-active methods that return whether a new activity began.
 */
package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.listeners.DataListener;

import java.util.Date;

public interface DownloadProgressMonitor {
    /**
     * Both sentinels are negative and distinct, so neither equals Persistence's invalid (0) or
     * initial (1) index.
     */
    public static final long FULL_UPDATE_INDEX = -1;
    public static final long FULL_UPDATE_STATE = -2;

    boolean startDownloadUnlessActive(final Id peerId);

    void updateDownloadProgress(final Id peerId);

    boolean isAnyDownloadActive();

    Date checkDownloadProgress(final Id peerId);

    void markDownloadDone(final Id peerId);

    void startFullUpdateUpload(final DataListener dataListener);

    boolean isAnyFullUpdateUploadActive();

    void markFullUpdateUploadDone(final DataListener dataListener);

    boolean startFullUpdateUnlessActive();

    void completeFullUpdate();

    boolean isFullUpdateActive();
}
