/*
 * Checked exception that KeyManagerDataAccess create declares for a record that already exists.
 */
package com.rsa.ims.security.keymanager.dal;

public class ObjectAlreadyExistsException extends DataAccessException {

    private static final long serialVersionUID = -7943756540389279900L;

    public ObjectAlreadyExistsException(String message) {
        super(message);
    }
}
