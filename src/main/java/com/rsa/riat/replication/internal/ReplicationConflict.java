package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.exceptions.ReplicationFailureException;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Pairs a replicated action that could not be applied with the exception that explains why, and
 * passes through the conflict manager and resolvers. Both fields are final and set only by the
 * constructor.
 */
public class ReplicationConflict implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields must be serializable too, or serializing a conflict fails.
     */
    private final ReplicatedAction failedAction;
    private final ReplicationFailureException replicationFailureException;

    public ReplicationConflict(final ReplicatedAction failedAction,
            final ReplicationFailureException replicationFailureException) {
        this.failedAction = failedAction;
        this.replicationFailureException = replicationFailureException;
    }

    public ReplicatedAction getFailedAction() {
        return failedAction;
    }

    public ReplicationFailureException getReplicationFailureException() {
        return replicationFailureException;
    }

    @Override
    public String toString() {
        // Short-prefix style prints the simple class name followed by both fields.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("failedAction",
                failedAction).append("replicationFailureException", replicationFailureException)
                .toString();
    }

}
