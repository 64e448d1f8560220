package com.rsa.ims.components.spring;

/**
 * Listener for application life cycle events like Initialize and Destroy.
 */
public interface IMSApplicationLifeCycleListener extends IMSApplicationListener {

}
