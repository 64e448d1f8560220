package com.rsa.ims.security.keymanager.dal;

/**
 *
 * Exception thrown by the data access layer when a database object does not
 * exist.
 *
 */
public class ObjectNotFoundException extends DataAccessException {

    /**
     * Changing this value breaks the deserialization of instances that were serialized earlier.
     */
    private static final long serialVersionUID = -4187047327760184610L;

    /**
     * Create a new <code>ObjectNotFoundException</code> with a detailed
     * message.
     * @param message the detailed message for the exception.
     */
    public ObjectNotFoundException(String message) {
        super(message);
    }

}
