package com.vmware.vim.sso.admin.util;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.versionId;

/**
 * What the local installation tells about itself: the build number, from the implementation
 * version of the package this class ships in, and the API revision, the id of the API version it
 * serves.
 */
public final class LocalAboutInfoAccess {

   public static final LocalAboutInfoAccess LOCAL_ABOUT_INFO = new LocalAboutInfoAccess();

   private final String _buildNumber;
   private final String _apiRevision;

   private LocalAboutInfoAccess() {
      Package pkg = LocalAboutInfoAccess.class.getPackage();
      // getPackage can return null, and a manifest without an implementation version gives null.
      // Both fall back to "unknown".
      String implementationVersion = pkg != null ? pkg.getImplementationVersion() : null;
      _buildNumber = implementationVersion != null ? implementationVersion : "unknown";
      // If version1 lacks the versionId annotation, getAnnotation returns null and class
      // initialization fails.
      _apiRevision = version1.class.getAnnotation(versionId.class).value();
   }

   public String getBuildNumber() {
      return _buildNumber;
   }

   public String getApiRevision() {
      return _apiRevision;
   }
}
