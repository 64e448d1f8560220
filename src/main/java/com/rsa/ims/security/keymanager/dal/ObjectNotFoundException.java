/*
 * Checked exception that the KeyManagerDataAccess fetch, search, update, delete and password
 * methods declare.
 */
package com.rsa.ims.security.keymanager.dal;

public class ObjectNotFoundException extends DataAccessException {

    private static final long serialVersionUID = -4187047327760184610L;

    public ObjectNotFoundException(String message) {
        super(message);
    }

}
