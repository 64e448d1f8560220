package com.rsa.ims.registry;

import com.rsa.common.GUID;

import org.springframework.core.Ordered;

/**
 * Implementations are ordered through Spring's Ordered contract, so getOrder decides the sequence
 * of cleanup calls during deregistration.
 */
public interface InstanceCleanerHandler extends Ordered {

    /**
     * Cleanup an instance that is being deregistered from the installation.
     * @param theInstanceId GUID of the instance.
     */
    public void cleanInstance(GUID theInstanceId);
}
