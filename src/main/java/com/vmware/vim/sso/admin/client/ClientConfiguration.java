package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.client.SamlToken;

/**
 * How an admin client authenticates: anonymously, or with a token.
 */
public final class ClientConfiguration {

   /** The token the client's calls carry. */
   public static final class AuthenticationData {
      private final SamlToken _token;

      public AuthenticationData(SamlToken token) {
         // A null token is refused here, so authentication data always carries a token.
         if (token == null) {
            throw new IllegalArgumentException("A token is required");
         }
         _token = token;
      }

      public SamlToken getToken() {
         return _token;
      }
   }

   private final AuthenticationData _authenticationData;

   /** An anonymous client. */
   public ClientConfiguration() {
      this(null);
   }

   /**
    * Null authentication data gives an anonymous client, the same as the no-argument constructor.
    */
   public ClientConfiguration(AuthenticationData authenticationData) {
      _authenticationData = authenticationData;
   }

   /** @return the authentication data, null for an anonymous client */
   public AuthenticationData getAuthenticationData() {
      return _authenticationData;
   }
}
