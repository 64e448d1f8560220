package com.rsa.authmgr.internal.admin.acemigrate61.impl;

/**
 * Ace61 Migration Batch Job Runner Impl.
 */
public class Ace61MigrationBatchJobRunnerImpl {
}
