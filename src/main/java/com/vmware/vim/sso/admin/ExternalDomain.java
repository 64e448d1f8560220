package com.vmware.vim.sso.admin;

/**
 * A domain whose principals live in an external directory (Active Directory, OpenLDAP or NIS).
 */
public final class ExternalDomain {

   /** Kind of directory server. */
   public enum Type {
      ActiveDirectory, OpenLdap, NIS
   }

   /** How the server binds to the directory. */
   public enum AuthenticationType {
      /**
       * These constant names are lower case, unlike Type; name() and valueOf use them exactly as
       * spelled.
       */
      anonymous, password, reuseSession
   }

   /** The authentication type and, for password authentication, the user name. */
   public static final class AuthenticationDetails {
      private final AuthenticationType _authenticationType;
      /**
       * Per the class comment, only password authentication has a user name; for the other types
       * it may be null.
       */
      private final String _username;

      public AuthenticationDetails(AuthenticationType authenticationType, String username) {
         _authenticationType = authenticationType;
         _username = username;
      }

      public AuthenticationType getAuthenticationType() {
         return _authenticationType;
      }

      public String getUsername() {
         return _username;
      }
   }

   private final String _name;
   private final String _alias;
   private final Type _type;
   private final ExternalDomainDetails _details;
   private final AuthenticationDetails _authenticationDetails;

   public ExternalDomain(String name, String alias, Type type, ExternalDomainDetails details,
      AuthenticationDetails authenticationDetails) {
      _name = name;
      _alias = alias;
      _type = type;
      _details = details;
      _authenticationDetails = authenticationDetails;
   }

   public String getName() {
      return _name;
   }

   public String getAlias() {
      return _alias;
   }

   public Type getType() {
      return _type;
   }

   public ExternalDomainDetails getDetails() {
      return _details;
   }

   public AuthenticationDetails getAuthenticationDetails() {
      return _authenticationDetails;
   }

   @Override
   public boolean equals(Object obj) {
      // Equality and hash go by name alone, with a null name mapped to "null". Domains differing
      // only in alias, type or details are equal, so a Set keeps just one of them.
      return obj instanceof ExternalDomain && String.valueOf(_name).equals(String.valueOf(((ExternalDomain) obj)._name));
   }

   @Override
   public int hashCode() {
      return String.valueOf(_name).hashCode();
   }

   @Override
   public String toString() {
      // The authentication details are left out of this text.
      return String.format("ExternalDomain [name=%s, alias=%s, type=%s, details={%s}]", _name, _alias, _type, _details);
   }
}
