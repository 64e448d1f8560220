/*
 * A serializable unit of replicated work, applied against a Spring BeanFactory and able to fail
 * with either replication exception.
 */
package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;

import java.io.Serializable;

import org.springframework.beans.factory.BeanFactory;

public interface ReplicatedAction extends Serializable {
    void apply(final BeanFactory beanFactory)
            throws ReplicationFailureException, ReplicationAbortException;
}
