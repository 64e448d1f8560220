package com.rsa.ims.security.keymanager;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.util.Collection;

/**
 * Stores managed keys under binding names, each optionally protected by a password.
 */
public interface KeyManager {

    /**
     * Stores a key under a name.
     *
     * @return the stored key, with its GUID and name set
     */
    ManagedKey bind(byte[] password, ManagedKey key, String name)
        throws InvalidArgumentException, InsufficientPrivilegeException, KeyNameAlreadyBoundException;

    /**
     * Removes a bound key once access and its password are checked; the stored records linked to
     * it through their replacement references are removed too.
     */
    void unbind(byte[] password, ManagedKey key)
        throws KeyNotFoundException, KeyPasswordCheckException, InsufficientPrivilegeException;

    /**
     * Fetches the current key bound to a name.
     */
    ManagedKey fetch(byte[] password, String bindingName)
        throws KeyNotFoundException, KeyPasswordCheckException, InsufficientPrivilegeException;

    /**
     * Fetches a given version (key GUID) of the key bound to a name.
     */
    ManagedKey fetch(byte[] password, String bindingName, String keyVersion)
        throws KeyNotFoundException, KeyPasswordCheckException, InsufficientPrivilegeException;

    /**
     * No current password is asked for, only the caller's privilege, and the new password is
     * applied to every stored version of the key.
     */
    void resetPassword(String keyName, byte[] newPassword)
        throws InsufficientPrivilegeException, KeyNotFoundException;

    /**
     * Archives a key and binds its replacement under the same name.
     *
     * @return the replacement key as stored
     */
    ManagedKey update(byte[] password, ManagedKey keyToUpdate, ManagedKey replacementKey)
        throws KeyNotFoundException, KeyPasswordCheckException, InsufficientPrivilegeException;

    Collection<?> retrieveArchivalChain(byte[] password, ManagedKey key)
        throws KeyNotFoundException, InsufficientPrivilegeException;
}
