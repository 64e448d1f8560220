package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

/**
 * Client of the token service (WS-Trust).
 */
public interface SecurityTokenService {

   /**
    * Acquires a bearer token for a user authenticated by name and password.
    *
    * @throws TokenRequestRejectedException the service refused to issue the token
    * @throws CertificateValidationException the service's SSL certificate is not trusted
    * @throws InvalidTokenException the issued token does not verify against the trusted
    *            certificates
    */
   SamlToken acquireToken(String username, String password, TokenSpec tokenSpec)
      throws TokenRequestRejectedException, CertificateValidationException, InvalidTokenException;
}
