package com.rsa.ims.authn.impl.ace.spi;

import java.io.Serializable;

import javax.resource.Referenceable;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;

/**
 * This is the main access point to the RSA Ace client interface. This
 * interface provides a reference to the {@link AceConnection}.
 */
public interface AceConnectionFactory extends ConnectionFactory, Serializable, Referenceable {

    /**
     * Retrieves a connection.
     * 
     * @return {@link AceConnection} -- A connection to an Ace Server
     */
    Connection getConnection();
}
