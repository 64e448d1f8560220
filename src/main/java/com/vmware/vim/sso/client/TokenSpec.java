package com.vmware.vim.sso.client;

/**
 * What token to ask for: its lifetime.
 */
public final class TokenSpec {
   private final long _tokenLifetime;

   private TokenSpec(long tokenLifetime) {
      _tokenLifetime = tokenLifetime;
   }

   /** @return the lifetime asked for, in seconds */
   public long getTokenLifetime() {
      return _tokenLifetime;
   }

   public static final class Builder {
      private final long _tokenLifetime;

      /**
       * @param tokenLifetime lifetime of the token in seconds
       */
      public Builder(long tokenLifetime) {
         // Zero or negative lifetimes are rejected here, so every TokenSpec built through the
         // Builder carries a positive number of seconds.
         if (tokenLifetime <= 0) {
            throw new IllegalArgumentException("The token lifetime must be positive");
         }
         _tokenLifetime = tokenLifetime;
      }

      public TokenSpec createTokenSpec() {
         return new TokenSpec(_tokenLifetime);
      }
   }
}
