package com.rsa.ims.connectionpool.manager.impl;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * A context factory implementation that generates a specific error for
 * every request. This is used in failover contexts when the primary
 * context is failed and no secondary context has been available to
 * failover to. When a user requests context the specific error from
 * the original failure is reported to the user instead of a generic error.
 */
public class ErrorReportingContextFactoryImpl implements
        InitialContextFactory {

    private NamingException errorToBeReported;

    /**
     * A non-naming error is wrapped in a NamingException with the original as its cause, so
     * getInitialContext can always throw the checked type.
     */
    void setErrorToBeReported(Exception errorToBeReported) {
        if (errorToBeReported instanceof NamingException) {
            this.errorToBeReported = (NamingException) errorToBeReported;
        } else {
            this.errorToBeReported = new NamingException(
                    "Primary connection error: "
                            + errorToBeReported);
            this.errorToBeReported.initCause(errorToBeReported);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Context getInitialContext(Hashtable<?, ?> environment)
            throws NamingException {
        // Every call fails. It either rethrows the same stored exception instance each time or, if
        // failover has not stored one yet, throws a generic error.
        if (errorToBeReported == null) {
            // No error has been set yet; the factory is in an invalid state.
            throw new NamingException(
                    "Unexpected state in failover aware factory.");
        }
        throw errorToBeReported;
    }

}
