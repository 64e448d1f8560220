package com.rsa.riat.replication.exceptions;

/**
 * Thrown when any operation on the Replication Dispatcher is being done while it is not yet ready.
 *
 */
public class DispatcherNotReadyException extends ReplicationSystemException {

    /**
     * Shares its serialization identity with the other exception classes that use the value 1L;
     * each class is still distinguished by its name.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create new exception.
     *
     * @param message exception message.
     */
    public DispatcherNotReadyException(final String message) {
        super(message);
    }

}
