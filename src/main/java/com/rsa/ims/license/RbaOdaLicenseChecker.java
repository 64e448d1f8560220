package com.rsa.ims.license;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.auditsys.AdminActionKey;

/**
 * License checks for the rbaoda feature and its rbaOdaCount strategy.
 */
public interface RbaOdaLicenseChecker {
	
	/** Name of the license check strategy used by risk-based authentication and on-demand authentication. */
	public static final String LICENSE_STRATEGY_RBAODA_COUNT = "rbaOdaCount";
	
	/** Name of ODA license feature */
    public static final String LICENSE_FEATURE_RBAODA = "rbaoda";
	
	/** Name of the RBA ODA feature. */
	public static final String RBA_ODA = "Risk-Based Authentication or On-Demand Authentication";
	
	/**
	 * Verify that an RBA ODA feature is license.
	 * @throws UnexpectedLicenseException if check fails unexpectedly (probably system problem, like DB access))
	 * @throws SystemException if check does not pass
	 */
	public void checkRbaOdaEnabled() throws SystemException, UnexpectedLicenseException;
	
	/**
	 * Check if the given principal can be enabled for RBA. If passed then the principal's configuration data is allowed in DB.
	 * @param actionKey
	 *            Action key representing the action taken against the principal.
	 * @param principal
	 *            Principal to check.
	 * @throws UnexpectedLicenseException
	 *             If check fails unexpectedly (probably system problem, like DB access)).
     * @throws SystemException
     *             If would make license exceed units.
	 */
	public void checkEnablePrincipalForRba(AdminActionKey actionKey, Principal principal)
			throws SystemException, UnexpectedLicenseException;

	/**
	 * Check if the given principal can be enabled for ODA. If passed then the principal's configuration data is allowed in DB.
	 * @param actionKey
	 *            Action key representing the action taken against the principal.
	 * @param principal
	 *            Principal to check.
	 * @throws UnexpectedLicenseException
	 *             if check fails unexpectedly (probably system problem, like DB access)).
	 * @throws SystemException
     *             If would make license exceed units.
	 */
	public void checkEnablePrincipalForOda(AdminActionKey actionKey, Principal principal)
			throws SystemException, UnexpectedLicenseException;
}
