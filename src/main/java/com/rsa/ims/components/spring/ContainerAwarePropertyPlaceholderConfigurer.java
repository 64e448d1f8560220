package com.rsa.ims.components.spring;

import com.rsa.ims.common.ContainerDetective;

import java.io.IOException;
import java.util.Properties;

/**
 * This PropertyPlaceHolderConfigurator will detect the container during run time and expose it
 * as the "AppServer" property unless that property is already set.
 */
public class ContainerAwarePropertyPlaceholderConfigurer extends ValidatingPropertyPlaceholderConfigurer {

    private static final String DEFAULT_CONTAINER_VALUE = "Default";
    private static final String APP_SERVER_PROPERTY_NAME = "AppServer";

    @Override
    protected Properties mergeProperties( ) throws IOException {
        // A null result means the container was not detected, so "Default" is used.
        String containerType = ContainerDetective.getContainerID();
        if ( containerType == null ) {
            containerType = DEFAULT_CONTAINER_VALUE;
        }
        Properties propertyOverrides = super.mergeProperties();
        // A value that is set explicitly takes precedence over the detected container.
        if ( !propertyOverrides.containsKey( APP_SERVER_PROPERTY_NAME ) ) {
            propertyOverrides.setProperty( APP_SERVER_PROPERTY_NAME, containerType );
        }
        
        return propertyOverrides;
    }
}
