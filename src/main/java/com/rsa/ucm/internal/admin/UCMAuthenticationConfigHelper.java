package com.rsa.ucm.internal.admin;

import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;

/**
 * UCM Authentication Config Helper: the operations that the credential manager's callers use.
 */
public interface UCMAuthenticationConfigHelper {
    /**
     * The lookup is keyed by a String, not a GUID, and only a privilege failure is declared.
     */
    AuthenticationConfigDataDTO lookupConfigData(String arg0) throws com.rsa.common.InsufficientPrivilegeException;
}
