package com.rsa.ims.components.spring;

import com.rsa.ims.common.ContainerDetective;

import java.io.IOException;
import java.util.Properties;

/**
 * Subclass of the property placeholder configurer that allows the IMS 
 * container ID to be accessed.
 *
 */
public class ContainerAwarePropertyPlaceholderConfigurer extends ValidatingPropertyPlaceholderConfigurer {
	/** Default value for the application server property. */
	private static final String DEFAULT_CONTAINER_VALUE = "Default";
	
	/** Name of the application server property. */
	private static final String APP_SERVER_PROPERTY_NAME = "AppServer";

	/**
	 * Overriden method for merging properties to set our container ID as a property.
	 * @return The merged propeties object.
	 * @throws IOException If the properties cannot be loaded.
	 * @see org.springframework.beans.factory.config.PropertiesLoaderSupport#mergeProperties()
	 */
	@Override
	protected Properties mergeProperties() throws IOException  {
		// This is read before the merge, so the detective runs even when the property is already
		// configured.
		String appServerName = ContainerDetective.getContainerID();
		
		if (appServerName == null) {
			// "Default" stands in when the container cannot be identified, so a ${AppServer}
			// placeholder always resolves.
			appServerName = DEFAULT_CONTAINER_VALUE;
		}
		
		Properties props = super.mergeProperties();
		// A configured AppServer value wins over the detected one, which only fills a gap.
		if (!props.containsKey(APP_SERVER_PROPERTY_NAME)) {
			props.setProperty(APP_SERVER_PROPERTY_NAME, appServerName);
		}		
		return props;
	}
}
