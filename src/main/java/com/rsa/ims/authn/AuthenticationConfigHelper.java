/*
 * Reads and writes the whole authentication configuration as one AuthenticationConfigDataDTO; both
 * calls may refuse with InsufficientPrivilegeException.
 */
package com.rsa.ims.authn;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;

public interface AuthenticationConfigHelper {
    public static final String COMPONENT_ID = "AuthenticationConfigHelper";

    /**
     * Returns all elements in the Authentication Config storage
     * @return AuthenticationConfigDataDTO
     */
    public AuthenticationConfigDataDTO lookupConfigData() throws InsufficientPrivilegeException;

    /**
     * Declares com.rsa.common.InvalidConfigurationException, a different type from the
     * same-package InvalidConfigurationException that AuthenticationConfig uses.
     */
    public void updateConfigData(AuthenticationConfigDataDTO configData)
        throws InsufficientPrivilegeException, com.rsa.common.InvalidConfigurationException;
}
