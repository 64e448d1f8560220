package com.rsa.ims.license;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

import java.util.List;

/**
 * A service that allows the client to manage and check license files for the specified product
 */
public interface LicenseService 
{
    static final String SERVICE_NAME = "LicenseService";
    
	public static final int DEFAULT_PORT = 50000;

    /** 
     * install a new license
     * @param token the current session token
     * @param rest the rest/2 form of the license
     * @return the GUID of the new license
     */
    GUID installLicense(GUID token, String rest) throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, InvalidLicenseException, MixedLicenseTypesException, CustomerLicenseMismatchException, SystemException;
    
    /** 
     * uninstall an existing license and purge stored data
     * @param guid the GUID of the license to uninstall
     */
    void uninstallLicense(GUID guid) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, SystemException;
    
    /** 
     * replace an existing license
     * @param oldGuid the GUID of the license to replace
     * @param newGuid the GUID of the new license to use for replacement
     * @param rest the rest/2 form of the new license
     */
    void replaceLicense(GUID oldGuid, GUID newGuid, String rest) throws InsufficientPrivilegeException, DuplicateDataException, DataNotFoundException, InvalidArgumentException, InvalidLicenseException, SystemException;
    
    /**
     * return a list of available licenses matching the given query
     * @param token the current session token, or null if unauthenticated
     * @param query query string for different available information, like product id & version
     * @return a list of licenses matching search critera
     */
    List<LightweightLicense> searchLicense(GUID token, String query) throws SystemException, InsufficientPrivilegeException;

    /** 
     * retrieve details of an existing license
     * @param guid the GUID of the license to retrieve
     * @return An interface to get details of the given license
     */
    License lookupLicense(GUID guid) throws DataNotFoundException, InvalidArgumentException, InvalidLicenseException, SystemException, InsufficientPrivilegeException;

    
    /** 
     * returns a License generated from the rest2 string, could be incomplete, used for preview
     * @param rest the rest/2 form of then license
     * @return An interface that represents a preview of the license
     */
    License previewLicense(String rest) throws InvalidLicenseException;

    /** 
     * check the usage against an installed license
     * @param productId the product ID
     * @param productVersion the product version
     * @return a license check result signaling specific issues with the license and its usage
     */
    LicenseCheckResult checkLicense(GUID token, String productId, String productVersion) throws InvalidArgumentException, DataNotFoundException, SystemException;
    
    /** 
     * check the usage against an installed license
     * @param productId the product ID
     * @param productVersion the product version
     * @param instance the assertion name to check against
     * @return a license check result signaling specific issues with the license and its usage
     */
    LicenseCheckResult checkLicense(GUID token, String productId, String productVersion, String instance) throws InvalidArgumentException, DataNotFoundException, SystemException;

    /**
     * Generate a report on the service's license usage.
     * @return a list of license reports per product
     */
    List<LicenseReport> getLicenseUsage() throws SystemException, InsufficientPrivilegeException;

    /**
     * Generate a report on the service's license usage.
     * @param quantitiesOnly whether the report should contain only quantities and no names
     * @return a list of license reports per product
     */
    List<LicenseReport> getLicenseUsage(boolean quantitiesOnly) throws SystemException, InsufficientPrivilegeException;
}
