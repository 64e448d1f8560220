package com.vmware.vim.sso.admin;

import java.net.URI;

/**
 * Connection details of an external (directory) domain.
 */
public final class ExternalDomainDetails {
   private final String _friendlyName;
   private final String _userBaseDn;
   private final String _groupBaseDn;
   private final URI _primaryUrl;
   private final URI _failoverUrl;
   /**
    * Seconds. No range is checked, so zero or negative values are stored as given.
    */
   private final int _searchTimeoutSeconds;

   /**
    * All values are stored as given; nothing is validated or copied.
    */
   public ExternalDomainDetails(String friendlyName, String userBaseDn, String groupBaseDn, URI primaryUrl,
      URI failoverUrl, int searchTimeoutSeconds) {
      _friendlyName = friendlyName;
      _userBaseDn = userBaseDn;
      _groupBaseDn = groupBaseDn;
      _primaryUrl = primaryUrl;
      _failoverUrl = failoverUrl;
      _searchTimeoutSeconds = searchTimeoutSeconds;
   }

   public String getFriendlyName() {
      return _friendlyName;
   }

   public String getUserBaseDn() {
      return _userBaseDn;
   }

   public String getGroupBaseDn() {
      return _groupBaseDn;
   }

   public URI getPrimaryUrl() {
      return _primaryUrl;
   }

   public URI getFailoverUrl() {
      return _failoverUrl;
   }

   public int getSearchTimeoutSeconds() {
      return _searchTimeoutSeconds;
   }

   @Override
   public String toString() {
      // Written without brackets, because ExternalDomain.toString wraps it in braces. A null URI
      // prints as "null".
      return String.format("friendlyName=%s, userBaseDn=%s, groupBaseDn=%s, primaryUrl=%s, failoverUrl=%s, "
         + "searchTimeoutSeconds=%d", _friendlyName, _userBaseDn, _groupBaseDn, _primaryUrl, _failoverUrl,
         _searchTimeoutSeconds);
   }
}
