/*
 * Tracks a silent collection period: not configured, not started, running, or ended.
 */
package com.rsa.authmgr.common.rba;

public enum SilentCollectionPeriodStatus {
    NOT_CONFIGURED,
    NOT_STARTED,
    IN_PROGRESS,
    ENDED;
}
