package com.rsa.ims.rba;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationLicenseException;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.license.LicenseException;

/**
 * Interface that defines the license checks necessary in IMS for
 * Risk-Based Authentication
 */
public interface RBALicenseChecker {

    /**
     * Performs a RBA license check during runtime.
     * @throws SystemException
     *             When the was a unexpected error during the process.
     * @throws AuthenticationLicenseException
     *             When the RBA license has expired or the using more
     *             users then allowed.
     */
    void runtimeLicenseCheck() throws SystemException, AuthenticationLicenseException;

    /**
     * Checks if the current administration action is allowed based on the
     * RBA license settings.
     * @param action
     *            Action about to be performed by this principal.
     * @param principal
     *            Administrative principal about to perform the action
     * @throws SystemException
     *             When the was a unexpected error during the process.
     * @throws LicenseException
     *             When the action violates the RBA license.
     */
    void adminLicenseCheck(AdminActionKey action, Principal principal) throws SystemException, LicenseException;
}
