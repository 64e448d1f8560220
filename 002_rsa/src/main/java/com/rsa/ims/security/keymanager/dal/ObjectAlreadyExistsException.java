package com.rsa.ims.security.keymanager.dal;

/**
 *
 * Exception thrown by the data access layer when trying to insert or update
 * data objects that already exist in the database.
 *
 */
public class ObjectAlreadyExistsException extends DataAccessException {

    /**
     * Changing this value breaks the deserialization of instances that were serialized earlier.
     */
    private static final long serialVersionUID = -7943756540389279900L;

    /**
     * Create a new <code>ObjectAlreadyExistsException</code> with a detailed
     * message.
     * @param message the detailed message for the exception.
     */
    public ObjectAlreadyExistsException(String message) {
        super(message);
    }

}
