package com.rsa.ims.common.ldap;

/**
 * An error that indicates the database certificate loader could not be initialized.
 */
public class DatabaseCertLoaderInitializationError extends Error {

    /**
     * Fixed serial version id so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 5524791140449219141L;

    /**
     * An Error rather than an Exception, so ordinary catch blocks for Exception do not intercept
     * it.
     */
    public DatabaseCertLoaderInitializationError() {
        super();
    }

    public DatabaseCertLoaderInitializationError(String msg) {
        super(msg);
    }

    public DatabaseCertLoaderInitializationError(Throwable cause) {
        super(cause);
    }

    public DatabaseCertLoaderInitializationError(String msg, Throwable cause) {
        super(msg, cause);
    }

}
