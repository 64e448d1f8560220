/*
 * Marker type that ConfigurationChangeEvent names as its listener class; it adds no methods.
 */
package com.rsa.ims.configuration;

import com.rsa.ims.components.spring.IMSApplicationListener;

public interface ConfigurationChangeListener extends IMSApplicationListener {
}
