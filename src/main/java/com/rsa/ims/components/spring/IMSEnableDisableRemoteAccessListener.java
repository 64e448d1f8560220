package com.rsa.ims.components.spring;

/**
 * <p>
 * Listener interface for the events that enable or disable remote access. This interface does not add any methods.
 * </p>
 * 
 */
public interface IMSEnableDisableRemoteAccessListener extends IMSApplicationListener {
}
