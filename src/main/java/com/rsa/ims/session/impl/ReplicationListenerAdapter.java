package com.rsa.ims.session.impl;

import com.rsa.ims.session.ChangeOwner;
import com.rsa.ims.session.ReplicationListener;

/**
 * A convenience adapter class for default implementation of replicate method.
 *
 * The implementation of this class does not handle session change replication at
 * all. This class should be overloaded to perform any specialized replication that
 * is required by an implementation.
 *
 */
public class ReplicationListenerAdapter implements ReplicationListener {

    /**
     * This default implementation does not handle replication at all.
     *
     * <p>Default implementation is empty</p>
     *
     * @param changeOwner Changes that occured on the managed session.
     */
    public void replicate(ChangeOwner changeOwner) {
    }
}
