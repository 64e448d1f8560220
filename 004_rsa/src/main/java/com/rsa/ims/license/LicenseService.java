package com.rsa.ims.license;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

import java.util.Collection;
import java.util.List;

/**
 * License management operations; BEAN_NAME is the name the service is looked up under.
 */
public interface LicenseService {

	public static final String BEAN_NAME = "LicenseService";
	/**
	 * Largest license text accepted, counted in characters.
	 */
	public static final int MAX_LICENSE_SIZE = 50000;

	/**
	 * Installs the license part of licensePart to this instance and then re-synchs the license store by removing any
	 * disabled or invalid licenses.
	 * 
	 * @param sessionId
	 * @param licenseText
	 * @return The new license GUID or an exception.
	 * @throws InsufficientPrivilegeException
	 * @throws DuplicateDataException
	 * @throws InvalidArgumentException
	 * @throws InvalidLicenseException
	 * @throws MixedLicenseTypesException
	 * @throws CustomerLicenseMismatchException
	 * @throws SystemException
	 */
	public GUID installLicense(GUID sessionId, String licenseText)
			throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, InvalidLicenseException,
			MixedLicenseTypesException, CustomerLicenseMismatchException, SystemException;

	/**
	 * Take a license package string, parse it, get the id, and look for an installed license based on that id. If an
	 * installed license exists but is disabled, replace the disabled license with the new one provided. If an installed
	 * license exists and is active, do nothing. If no installed license can be found, install the new license.
	 * 
	 * @param sessionId
	 *            The {@link GUID} to perform the operation for
	 * @param licenseId
	 *            The GUID of the license to replace
	 * @param newLicense
	 *            The text representation of a license
	 * @throws InsufficientPrivilegeException
	 * @throws DuplicateDataException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 * @throws InvalidLicenseException
	 */
	public void replaceLicense(GUID sessionId, GUID licenseId, String newLicense) throws InsufficientPrivilegeException, DuplicateDataException,
			DataNotFoundException, InvalidArgumentException, InvalidLicenseException, SystemException;

	/**
	 * Takes a license package string, parses it and deletes the information contained in it. Return an error if it
	 * doesn't currently exist in the license store.
	 * 
	 * @param sessionId
	 *            The {@link GUID} to perform the operation for
	 * @param licenseId
	 *        The GUID of a license to uninstall
	 * 
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws SystemException
	 */
	public void uninstallLicense(GUID sessionId, GUID licenseId) throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException, SystemException;

	/**
	 * @param sessionId
	 *            The {@link GUID} to perform the operation for
	 * @param productName
	 *            The product to lookup
	 * @return The current installed lightweight licenses. If a product is provided, only the information for that product
	 *         will be returned.
	 * @throws SystemException
	 * @throws InsufficientPrivilegeException
	 */
	public List<LightweightLicense> searchLicense(GUID sessionId, String productName) throws SystemException,
			InsufficientPrivilegeException;

	/**
	 * @param licenseId
	 *            The GUID of the license to look up
	 * @return The unique license with id specified by id or an exception.
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 * @throws InvalidLicenseException
	 * @throws SystemException
	 * @throws InsufficientPrivilegeException
	 */
	public License lookupLicense(GUID licenseId) throws DataNotFoundException, InvalidArgumentException,
			InvalidLicenseException, SystemException, InsufficientPrivilegeException;

	/**
	 * Check to see if the license for featureId and instance violates it's expiration limit. If no license or the
	 * matching feature on this instance does not have an expiration limit, pass.
	 * 
	 * @param sessionId
	 *            The {@link GUID} to perform the operation for
	 * @param featureId
	 *            The id of the licensed Feature to check against
	 * @param instance
	 *            The instance id of the product in question
	 * @return PASS if there is no license or the appropriate license to confirm with hasn't expired
	 * @throws InvalidArgumentException
	 * @throws DataNotFoundException
	 * @throws SystemException
	 */
	public LicenseCheckResult checkLicenseExpirationStrategy(GUID sessionId, String featureId, String instance)
			throws InvalidArgumentException, DataNotFoundException, SystemException;

	/**
	 * Check to see if the license for productName and version is violated. If no license or the matching product/version
	 * is not available, then pass.
	 * 
	 * @param sessionId
	 *            The {@link GUID} to perform the operation for
	 * @param productName
	 *            The name of the product in question
	 * @param productVersion
	 *            The version of the product in question
	 * @return ResultCode.PASS if there is no license or the appropriate license to confirm with isn't violated.
	 * @throws InvalidArgumentException
	 * @throws DataNotFoundException
	 * @throws SystemException
	 */
	public LicenseCheckResult checkLicense(GUID sessionId, String productName, String productVersion)
			throws InvalidArgumentException, DataNotFoundException, SystemException;

	/**
	 * Checks one feature of one product instance.
	 */
	public LicenseCheckResult checkLicense(GUID sessionId, String productName, String featureId, String instance)
			throws InvalidArgumentException, DataNotFoundException, SystemException;

	/**
	 * Checks a feature with no product or instance given.
	 */
	public LicenseCheckResult checkLicense(GUID sessionId, String featureId)
			throws InvalidArgumentException, DataNotFoundException, SystemException;

	/**
	 * Check to see if the license feature the instance of the product specified has been enabled (PASS), or if it has
	 * expired (WARNING).
	 * 
	 * @param sessionId
	 *            The {@link GUID} to perform the operation for
	 * @param productName
	 *            The name of the product to check against
	 * @return PASS if there is no license or the appropriate license to confirm with hasn't expired
	 * @throws InvalidArgumentException
	 * @throws DataNotFoundException
	 * @throws SystemException
	 */
	public LicenseCheckResult checkLicenseEnabled(GUID sessionId, String productName)
			throws InvalidArgumentException, DataNotFoundException, SystemException;

	/**
	 * <p>
	 * Generates a report for all currently installed licenses on this instance. If a license is missing from the store,
	 * it's condition will be 'Unavailable'.
	 * 
	 * @return A <code>List</code> holding usage data for each license in the store.
	 * @throws SystemException
	 *             For all failure cases.
	 * @throws InsufficientPrivilegeException
	 */
	public List<LicenseReport> getLicenseUsage() throws SystemException, InsufficientPrivilegeException;
	/**
	 * <p>
	 * Generates a report for all currently installed licenses on this instance. If a license is missing from the store,
	 * it's condition will be 'Unavailable'.
	 * 
	 * @param detailed If false does not include the license digest metrics in the report.
	 * @return A <code>List</code> holding usage data for each license in the store.
	 * @throws SystemException
	 *             For all failure cases.
	 * @throws InsufficientPrivilegeException
	 */
	public List<LicenseReport> getLicenseUsage(final boolean detailed) throws SystemException, InsufficientPrivilegeException;

	/**
	 * Verify the license we're checking against contains the feature/product we're interested in.
	 * 
	 * @param productId
	 *            The id of the product we're looking for
	 * @param productVersion
	 *            Product version
	 * @param featureId
	 *            The id of the feature contained within the product we're looking for
	 * @return true if the license contains the product and feature.
	 */
	boolean trustedLicensedFor(String productId, String productVersion, String featureId);

	/**
	 * Collects the strategies that apply to the given license.
	 */
	Collection<Strategy> buildStrategyList(License l);

	/**
	 * Licenses stored for the product, looked up under the given session.
	 */
	List<License> getLicenses(GUID uid, String productId);

}
