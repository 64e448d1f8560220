package com.rsa.ims.components.spring;

/**
 * Denotes a bean that can be initialized in parallel with other beans implementing this interface.
 */
public interface ParallelBeanInitializer extends Runnable {
}
