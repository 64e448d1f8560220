/*
 * Declares add, update and delete of TokenAttributeMetaData keyed by a String name. All three
 * declare privilege, not-found and InvalidConfigurationException failures; add and update also
 * declare DuplicateDataException. This interface offers no lookup.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;

public interface TokenAttributeMetaDataAccess {
    void add(String name, TokenAttributeMetaData metaData)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException, DuplicateDataException;

    void update(String name, TokenAttributeMetaData metaData)
            throws InsufficientPrivilegeException, DataNotFoundException,
            DuplicateDataException, InvalidConfigurationException;

    void delete(String name)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException;
}
