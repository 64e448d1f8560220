package com.vmware.vim.sso.client;

import com.vmware.vim.sso.PrincipalId;

import java.util.Date;

/**
 * A SAML 2.0 token issued by the token service, its signature already verified.
 */
public interface SamlToken {

   /** @return the principal the token was issued to. */
   PrincipalId getSubject();

   /** @return whether the subject is a solution (holder-of-key token) rather than a person. */
   boolean isSolution();

   /** @return the instant from which the token is valid. */
   Date getStartTime();

   /** @return the instant at which the token expires. */
   Date getExpirationTime();

   /** @return the token as XML. */
   String toXml();
}
