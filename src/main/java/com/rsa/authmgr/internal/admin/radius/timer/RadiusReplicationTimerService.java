package com.rsa.authmgr.internal.admin.radius.timer;

import com.rsa.ims.common.timer.TimerServiceException;

/**
 * The Interface RadiusReplicationTimerService to used to accept request for RADIUS replication.
 */
public interface RadiusReplicationTimerService {

    /**
     * Start replication.
     *
     * @throws TimerServiceException the timer service exception
     */
    void startReplication() throws TimerServiceException;

    /**
     * Stop replication.
     *
     * @throws TimerServiceException the timer service exception
     */
    void stopReplication() throws TimerServiceException;

}
