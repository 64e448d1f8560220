package com.rsa.ims.components.spring;

/**
 * Listener for context refreshed and context destroyed events.
 * 
 */
public interface IMSContextListener extends IMSApplicationListener {

}
