/*
 * Lazily creates a single AuthSessionFactory shared by all callers, reading rsa_api.properties
 * from the properties.directory system property when that file is present. cleanup shuts the
 * factory down and clears it, so the next getAuthSessionFactory call builds a fresh one.
 */
package com.rsa.ims.authn.impl.aceagent;

import com.rsa.authagent.authapi.AuthAgentException;
import com.rsa.authagent.authapi.AuthSessionFactory;

import java.io.File;

/**
 * Implementation of AuthSessionFactoryLocator that uses the rsa_api.properties
 * file to locate the AuthSessionFactory. This class is thread-safe.
 * 
 */
public class AuthSessionFactoryLocatorImpl implements AuthSessionFactoryLocator {

    /**
     * Name of ACE Agent configuration file.
     */
    private static final String ACE_AGENT_CONFIG_FILENAME = "rsa_api.properties";

    /**
     * Location of ACE agent configuration file.
     */
    private String aceConfigFileLocation = System.getProperty("properties.directory") +
    		File.separator + ACE_AGENT_CONFIG_FILENAME;

    /**
     * ACE anget authentication session factory.
     */
    private volatile AuthSessionFactory authSessionFactory;

    /**
     * @inheritDoc
     */
    public AuthSessionFactory getAuthSessionFactory()
            throws AuthAgentException {
        // Double-checked locking: the unsynchronized check skips the lock once a factory exists,
        // the volatile field makes it visible to every thread, and the second check stops two
        // racing threads from both creating one.
        if (authSessionFactory == null) {
			synchronized(this) {
	            if (authSessionFactory == null) {
	                File aceConfigFile = new File(aceConfigFileLocation);
	                // A missing file or a directory at that path falls back to the library's
	                // default configuration.
	                if (aceConfigFile.exists() && aceConfigFile.isFile()) {
	                    authSessionFactory = AuthSessionFactory
	                            .getInstance(aceConfigFileLocation);
	                } else {
	                    authSessionFactory = AuthSessionFactory
	                            .getInstance();
					}
				}
			}
        }
        return authSessionFactory;
    }

    /**
     * @inheritDoc
     */
    public void cleanup() {
        if (authSessionFactory != null) {
			synchronized(this) {
	            if (authSessionFactory != null) {
	                try {
                    	// A failed shutdown is ignored, so cleanup still clears the field.
                    	authSessionFactory.shutdown();
                    } catch (AuthAgentException e) {
                        
                        //do nothing
                    }
                    // Clearing the field lets the next getAuthSessionFactory call create a new
                    // factory.
                    authSessionFactory = null;
				}
            }
        }
    }
}
