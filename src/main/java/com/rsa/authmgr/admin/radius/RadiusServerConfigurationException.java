package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.radius.exception.RadiusFailureCauses;
import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Exception thrown when a problem occurs involving the general configuration of
 * a Radius server.
 *
 */
public class RadiusServerConfigurationException extends CommandException {

    /**
     * Set only by the constructors that take a RadiusFailureCauses or by the setter; the other
     * constructors leave it null, so callers must handle a null cause.
     */
    private RadiusFailureCauses expectionCause;

    private static final long serialVersionUID = -7440032637305567006L;

    /**
     * Wraps a server-tier exception without a failure cause; visible only to subclasses and this
     * package.
     */
    protected RadiusServerConfigurationException(LocalizableException ex) {
        super(ex);
    }

    /**
     * Constructor.
     *
     * @param cause
     *            Enum value indicating cause of exception.
     * @param message
     *            Message to be assigned to exception.
     * @param messageKey
     *            Message key to be assigned to exception.
     * @param messageParam
     *            Message parameters associated with the exception.
     */
    public RadiusServerConfigurationException(RadiusFailureCauses cause,
            String message, String messageKey, Object[] messageParam) {
        // The cause may be null here; it is stored as given.
        super(message, messageKey, messageParam);
        this.expectionCause = cause;
    }

    /**
     * Constructor.
     *
     * @param cause
     *            Enum value indicating cause of exception.
     * @param ex
     *            Exception thrown from a server-tier class to be used as cause.
     */
    public RadiusServerConfigurationException(RadiusFailureCauses cause,
            LocalizableException ex) {
        super(ex);
        this.expectionCause = cause;
    }

    /**
     * Constructor.
     *
     * @param message
     *            Message to be assigned to exception.
     * @param messageKey
     *            Message key to be assigned to exception.
     * @param messageParam
     *            Message parameters associated with the exception.
     */
    public RadiusServerConfigurationException(String message,
            String messageKey, Object... messageParam) {
        super(message, messageKey, messageParam);
    }

    /**
     * Constructor.
     *
     * @param message
     *            Message to be assigned to exception.
     * @param messageKey
     *            Message key to be assigned to exception.
     * @param cause
     *            Exception thrown from a server-tier class to be used as cause.
     * @param messageParam
     *            Message parameters associated with the exception.
     */
    public RadiusServerConfigurationException(String message,
            String messageKey, Throwable cause, Object... messageParam) {
        super(message, messageKey, cause, messageParam);
    }

    /**
     * Returns null when the exception was built without a RadiusFailureCauses value.
     */
    public RadiusFailureCauses getExpectionCause() {
        return this.expectionCause;
    }

    public void setExpectionCause(RadiusFailureCauses expectionCause) {
        this.expectionCause = expectionCause;
    }
}
