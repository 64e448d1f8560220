package com.rsa.riat.replication.internal.resolvers;

import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

/**
 * The Class ReflectionBaseConflictResolver.
 * 
 */
public abstract class ReflectionBaseConflictResolver extends
        AbstractBaseConflictResolver {

    /*
     * Only conflicts raised by reflection-replicated actions are handled.
     */
    public boolean canHandleConflict(ReplicationConflict conflict) {
        // Subclasses call this first and then cast the failed action, so this check is what makes
        // that cast hold.
        return conflict.getFailedAction() instanceof ReflectionReplicatedAction;
    }

}
