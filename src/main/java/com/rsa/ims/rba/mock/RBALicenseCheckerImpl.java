/*
 * Implements RBALicenseChecker so that both checks fail on every call, reporting RBA as
 * unlicensed.
 */
package com.rsa.ims.rba.mock;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationLicenseException;
import com.rsa.ims.authn.AuthenticationLicenseFeatureMissingException;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.rba.RBALicenseChecker;
import com.rsa.license.LicenseException;

/**
 * A mock implementation of <code>RBALicenseChecker</code>.
 */
public class RBALicenseCheckerImpl implements RBALicenseChecker {

	public void adminLicenseCheck(AdminActionKey keyToAudit, Principal prinInfoOrNull) throws SystemException, LicenseException {
		// Throws whatever key or principal is passed, including null, with the
		// FEATURE_NOT_LICENSED code and the IUAuthenticator source.
		throw new LicenseException(
				"RBA feature is not licensed. Principal cannot be enabled for RBA",
				"FEATURE_NOT_LICENSED", "", "IUAuthenticator", "");
	}

	public void runtimeLicenseCheck() throws SystemException, AuthenticationLicenseException {
		// Throws AuthenticationLicenseFeatureMissingException on every call, so runtime checks
		// never pass either.
		throw new AuthenticationLicenseFeatureMissingException();
	}
	
}
