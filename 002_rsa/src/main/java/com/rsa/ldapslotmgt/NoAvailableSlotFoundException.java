package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * This exception is thrown when there are no available slots.
 */
public class NoAvailableSlotFoundException extends CommandException {
    private static final long serialVersionUID = -8155141874107446984L;

    /**
     * Constructs an exception with no message and no initCause.
     */
    public NoAvailableSlotFoundException() {
        super();
    }

    /**
     * Construct an exception with the specified initCause.
     * 
     * @param cause
     *            chained to this exception (i.e. the original error),
     */
    public NoAvailableSlotFoundException(final LocalizableException cause) {
        super(cause);
    }

    /**
     * Construct an exception with a localizable message.
     * 
     * @param message
     *            the exception message.
     * @param messageKey
     *            the key for the message.
     * @param messageParameters
     *            parameters to substitute into the message.
     */
    public NoAvailableSlotFoundException(final String message,
            final String messageKey, final Object[] messageParameters) {
        super(message, messageKey, messageParameters);
    }
}
