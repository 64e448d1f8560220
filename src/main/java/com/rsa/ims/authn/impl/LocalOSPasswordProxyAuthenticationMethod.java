/*
 * Checks a password against the local OS account store through LocalisAccessHelper, but only after
 * the principal's identity source has been found and confirmed to be linked to a security domain.
 * Both collaborators arrive through setters and must be set before checkPassword is called.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.localis.LocalisAccessHelper;
import com.rsa.ims.localis.LocalisStatus;

/**
 * Pass through authentication module to authenticate LOCALIS password.
 */
public class LocalOSPasswordProxyAuthenticationMethod extends PasswordAuthenticationMethod {
    
    /**
     * Used only to confirm that the principal's identity source exists and has a security domain
     * before any password check.
     */
    private IdentitySourceAdministration idsrcAdmin;
    private LocalisAccessHelper          accessHelper;
    
    /**
     * An identity-source problem is thrown as an AuthenticationException instead of being returned
     * as FAILED, so a missing or unlinked source never reaches the credential check.
     */
    @Override
    protected PasswordAuthenticationMethod.CheckPasswordResult checkPassword(Principal principal,
                                                        String password)
    throws AuthenticationException {
        
        try {
            IdentitySource is = idsrcAdmin.trustedLookup(principal.getIdentitySource());
            if (is.getSecurityDomainGuid() == null) {
                throw new AuthenticationException("Authentication failed: Identitysource "
                        + is.getName() + " not linked to a security domain.");
            }
        } catch (DataNotFoundException e) {
            throw new AuthenticationException("Authentication failed: Cannot find identity source with GUID "
                    + principal.getIdentitySource());
        }
        
        LocalisStatus result = accessHelper.validateCredentials(
                principal.getUserID(),
                password);
        // Only LOCALIS_STATUS_SUCCESS counts as a match; every other status maps to FAILED.
        return result == LocalisStatus.LOCALIS_STATUS_SUCCESS
            ? CheckPasswordResult.SUCCESS
            : CheckPasswordResult.FAILED;
    }

    public void setIdentitySourceAdministration(IdentitySourceAdministration idsrcAdmin) {
        this.idsrcAdmin = idsrcAdmin;
    }
    
    public void setAccessHelper(LocalisAccessHelper accessHelper) {
        this.accessHelper = accessHelper;
    }
}
