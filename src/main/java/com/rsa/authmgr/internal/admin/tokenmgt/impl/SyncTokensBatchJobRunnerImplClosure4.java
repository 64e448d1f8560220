/*
 * Counts the serial numbers passed to processSerialNumber and ignores their values.
 * completeProcessing returns the running total, so calling it twice with no calls in between gives
 * the same number.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

class SyncTokensBatchJobRunnerImplClosure4 implements SyncTokensBatchJobRunnerImpl.FileProcessingCallback {

    /**
     * Starts at 0; a run over three serial numbers ends at 3.
     */
    private int processedCount;
    final SyncTokensBatchJobRunnerImpl runner;

    SyncTokensBatchJobRunnerImplClosure4(SyncTokensBatchJobRunnerImpl runner) {
        this.runner = runner;
        this.processedCount = 0;
    }

    @Override
    public void processSerialNumber(String serNum) {
        ++this.processedCount;
    }

    @Override
    public int completeProcessing() {
        return this.processedCount;
    }
}
