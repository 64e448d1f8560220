package com.rsa.ims.connectionpool.jca.ldap;

/**
 * Error initializing the SSL socket factory that loads trusted certificates
 * from the database.
 */
public class DatabaseCertLoaderInitializationError extends Error {
    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 5524791140449219141L;
    
    /**
     * Constructor.
     */
    public DatabaseCertLoaderInitializationError() {
        // This extends Error, not Exception, so callers are not forced to catch it when the socket
        // factory cannot be built.
        super();
    }
    
    /**
     * Constructor.
     * @param string Error message
     */
    public DatabaseCertLoaderInitializationError(final String string) {
        super(string);
    }

    /**
     * Constructor.
     * @param cause Cause of the error.
     */
    public DatabaseCertLoaderInitializationError(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructor.
     * @param message Error message
     * @param cause Cause of the error
     */
    public DatabaseCertLoaderInitializationError(final String message, 
            final Throwable cause) {
        super(message, cause);
    }

}
