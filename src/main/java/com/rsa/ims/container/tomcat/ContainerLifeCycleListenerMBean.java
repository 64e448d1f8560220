package com.rsa.ims.container.tomcat;

/**
 * MBean for Sending notifications out to the container.
 */
public interface ContainerLifeCycleListenerMBean
{
}
