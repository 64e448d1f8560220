/*
 * Captures the source capture and target apply times once, at construction, so that a later
 * updateStatus call can test whether both have since advanced.
 */
package com.rsa.ims.database.replication.status;

public class Stats
{
    long sourceCaptureTime;
    long targetApplyTime;

    Stats(InternalStats stats) {
        this.sourceCaptureTime = stats.getSourceCaptureTime();
        this.targetApplyTime   = stats.getTargetApplyTime();
    }

    long getSourceCaptureTime() {
        return this.sourceCaptureTime;
    }

    long getTargetApplyTime() {
        return this.targetApplyTime;
    }
}
