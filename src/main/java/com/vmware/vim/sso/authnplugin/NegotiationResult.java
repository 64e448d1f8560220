package com.vmware.vim.sso.authnplugin;

import org.apache.commons.lang.StringUtils;
import org.ietf.jgss.Oid;

/**
 * The result of an SASL/SPNEGO negotiation
 */
public final class NegotiationResult {

   private final Oid _mechanism;
   private final byte[] _serverLeg;
   private final UserId _userId;

   /**
    * Holds a user id made of a user name and a realm.
    */
   public static final class UserId {

      private static final char NT_DOMAIN_SEPARATOR = '\\';
      public static final char NAME_REALM_SEPARATOR = '@';

      /**
       * Construct a new UserId object from a user name in WinNT format.
       *
       * @param ntName user name in WinNT format, e.g. "VSPHERE.LOCAL\Admin".
       *
       * @return the UserId object
       */
      public static UserId fromNTName(String ntName) throws NegotiationException {
         ValidateUtil.validateNonNull("ntName", ntName);
         String[] ntNameParts = StringUtils.splitPreserveAllTokens(ntName,
            NT_DOMAIN_SEPARATOR);
         // splitPreserveAllTokens keeps empty pieces, so "\Admin", "DOM\" and "A\B\C" all fail
         // this check. "VSPHERE.LOCAL\Admin" gives realm VSPHERE.LOCAL and username Admin.
         if (ntNameParts.length != 2 || ntNameParts[0].isEmpty() || ntNameParts[1].isEmpty()) {
            throw new NegotiationException(
              String.format("Invalid WinNT user name: `%s'", ntName));
         }
         return new UserId(ntNameParts[1], ntNameParts[0]);
      }

      /**
       * Construct a new UserId object from a user principal name.
       *
       * @param upn User Principal Name
       *
       * @return the UserId object
       */
      public static UserId fromUpn(String upn) throws NegotiationException {
         ValidateUtil.validateNonNull("upn", upn);
         String[] upnParts = StringUtils.splitPreserveAllTokens(upn,
            NAME_REALM_SEPARATOR);
         if (upnParts.length != 2 || upnParts[0].isEmpty() || upnParts[1].isEmpty()) {
            throw new NegotiationException(
              String.format("Invalid user principal name: `%s'", upn));
         }
         return new UserId(upnParts[0], upnParts[1]);
      }

      private final String _username;
      private final String _realm;
      private final String _upn;

      public UserId(String username, String realm) {
         ValidateUtil.validateNonNull("username", username);
         ValidateUtil.validateNonNull("realm", realm);
         _username = username;
         _realm = realm;
         // Computed once; all fields are final, so it cannot drift from username and realm.
         _upn = toUpn(_username, _realm);
      }

      public String getUsername() {
         return _username;
      }

      public String getRealm() {
         return _realm;
      }

      public String toUpn() {
         return _upn;
      }

      @Override
      public String toString() {
         return String.format("{username: %s ; realm: %s}", _username, _realm);
      }

      @Override
      public boolean equals(Object other) {

         // Returns true only when other is this same object, and false when it is null.
         if (other == null || other == this) {
            return other == this;
         }

         if (!(other instanceof UserId)) {
            return false;
         }

         UserId otherId = (UserId) other;
         // "Admin" in realm "VSPHERE.LOCAL" equals "Admin" in realm "vsphere.local", but not
         // "admin" in realm "VSPHERE.LOCAL".
         return _username.equals(otherId._username)
            && _realm.equalsIgnoreCase(otherId._realm);
      }

      @Override
      public int hashCode() {
         // Upper-cases the realm so that ids equals treats as equal, differing only in realm case,
         // hash alike.
         return ( String.format("%s%c%s", _username,
           NAME_REALM_SEPARATOR, _realm.toUpperCase()) ).hashCode();
      }

      public static String toUpn(String username, String domain) {
          return String.format("%s%c%s", username,
             NAME_REALM_SEPARATOR, domain.toLowerCase());
      }
   }

   public NegotiationResult(byte[] serverLeg, Oid mechanism, UserId userId)
   {
      // Only serverLeg is checked, so mechanism and userId may be null. The array is stored as
      // passed.
      ValidateUtil.validateNonNull("serverLeg", serverLeg);
      _serverLeg = serverLeg;
      _mechanism = mechanism;
      _userId = userId;
   }

   public byte[] getServerLeg() {
      return _serverLeg;
   }

   public Oid getMechanism() {
      return _mechanism;
   }

   public UserId getAuthenticatedUser() {
      return _userId;
   }
}
