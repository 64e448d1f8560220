package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

import java.util.Collection;

/**
 * Defines additional access methods for the <code>SoftTokenDeviceType</code> data object.
 */
public interface SoftTokenDeviceTypeAccess extends DataObjectAccess<SoftTokenDeviceType> {

    static final String BEAN_NAME = "SoftTokenDeviceTypeAccess";

    /**
     * Looks up a SoftTokenDeviceType by globally unique identifier. Returns the SoftTokenDeviceType
     * object if found.
     *
     * @param id the id to use to find the SoftTokenDeviceType object.
     *
     * @return the found SoftTokenDeviceType object
     *
     * @throws DataNotFoundException the exception thrown if an object is not found for the
     *                               specified id.
     */
    SoftTokenDeviceType lookup(GUID id) throws DataNotFoundException;

    /**
     * Looks up a SoftTokenDeviceType by label and version. Returns the SoftTokenDeviceType
     * object if found.
     *
     * @param labelKey label key to use to find the SoftTokenDeviceType object.
     * @param version version to use to find the SoftTokenDeviceType object.
     *
     * @return the found SoftTokenDeviceType object
     *
     * @throws DataNotFoundException the exception thrown if an object is not found for the
     *                               specified label and version.
     */
    SoftTokenDeviceType lookupByLabelKeyAndVersion(String labelKey, String version) throws DataNotFoundException;

    /**
     * Looks up a SoftTokenDeviceType by family and version. Returns the SoftTokenDeviceType
     * object if found.
     *
     * @param familyKey family key to use to find the SoftTokenDeviceType object.
     * @param version version to use to find the SoftTokenDeviceType object.
     *
     * @return the found SoftTokenDeviceType object
     *
     * @throws DataNotFoundException the exception thrown if an object is not found for the
     *                               specified family and version.
     */
    SoftTokenDeviceType lookupByFamilyKeyAndVersion(String familyKey, String version) throws DataNotFoundException;

    /** Returns all saved soft token device types
     * 
     */
	Collection<SoftTokenDeviceType> getAllSoftTokenDeviceTypes();
}
