package com.rsa.authmgr.internal.replica;

import com.rsa.ims.components.spring.IMSApplicationListener;

/**
 * Listens for the addition and removal of replica instances.
 */
public interface ReplicaEventListener extends IMSApplicationListener {
}
