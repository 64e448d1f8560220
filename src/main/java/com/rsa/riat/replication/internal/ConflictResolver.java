/*
 * Contract for one pluggable conflict handler, which Spring can sort through Ordered and which
 * receives the BeanFactory.
 */
package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;

import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.core.Ordered;

public interface ConflictResolver extends Ordered, BeanFactoryAware {
    void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException, ReplicationAbortException;

    /**
     * Tells whether this resolver accepts the conflict, presumably checked before resolveConflict
     * is called.
     */
    boolean canHandleConflict(ReplicationConflict conflict);
}
