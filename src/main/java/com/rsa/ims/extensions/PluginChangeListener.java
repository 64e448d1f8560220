package com.rsa.ims.extensions;

import com.rsa.ims.components.spring.IMSApplicationListener;

/**
 * Used to signal when there have been changes to any plugins.
 */
public interface PluginChangeListener extends IMSApplicationListener {

}
