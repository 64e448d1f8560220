package com.rsa.ims.license.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.license.CustomerLicenseMismatchException;
import com.rsa.ims.license.InvalidLicenseException;
import com.rsa.ims.license.License;
import com.rsa.ims.license.LightweightLicense;
import com.rsa.ims.license.MixedLicenseTypesException;

import java.util.List;

/**
 * License data access object. Defines interface for accessing license data.
 */
public interface LicenseAccess {
    /**
     * Installs a new license.
     */
    GUID installLicense(GUID instanceId, License license, String licenseData)
        throws DuplicateDataException,
               CustomerLicenseMismatchException,
               MixedLicenseTypesException,
               UnexpectedDataStoreException;

    /**
     * Deletes a license.
     */
    void deleteLicense(GUID licenseId)
        throws DataNotFoundException,
               UnexpectedDataStoreException;

    /**
     * Replaces a license.
     */
    void replaceLicense(GUID instanceId, GUID oldLicenseId,
                        License newLicense, String newLicenseData)
        throws DataNotFoundException,
               DuplicateDataException,
               UnexpectedDataStoreException;

    /**
     * Finds lightweight license representations by instance id and/or product id.
     */
    List<LightweightLicense> findLightweightLicenses(GUID instanceId, String productId)
        throws UnexpectedDataStoreException;

    /**
     * Gets a license from persistent storage.
     */
    License getLicense(GUID licenseId)
        throws DataNotFoundException,
               InvalidLicenseException,
               UnexpectedDataStoreException;

    /**
     * Gets licenses by instance id and/or product id.
     */
    List<License> getLicenses(GUID instanceId, String productId)
        throws UnexpectedDataStoreException;

    /**
     * Gets all installed licenses.
     */
    List<License> getAllLicenses()
        throws UnexpectedDataStoreException;
}
