/*
 * Builds AboutInfo values that describe this server. Version, build number and API revision are
 * fixed at construction. The cluster and deployment IDs are read from ServerConstants on the first
 * createAboutInfo call and reused on later calls. getAboutInfoAsVmodl converts the same result
 * into its binding type.
 */
package com.vmware.vim.sso.admin.server.impl;

import com.vmware.vim.sso.AboutInfo;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;
import com.vmware.vim.sso.admin.util.LocalAboutInfoAccess;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AboutInfoFactory {

   private static final Log log = LogFactory.getLog(AboutInfoFactory.class);
   private final String _version;
   private final String _apiRevision;
   private final String _buildNumber;
   private final ServerConstants imsConstants;

   private String _clusterId;
   private String _deploymentId;

   private final Object imsConstantsLock = new Object();

   public AboutInfoFactory(ServerConstants imsConstants, String version) {
      _version = version;
      _buildNumber = LocalAboutInfoAccess.LOCAL_ABOUT_INFO.getBuildNumber();
      _apiRevision = LocalAboutInfoAccess.LOCAL_ABOUT_INFO.getApiRevision();
      this.imsConstants = imsConstants;
      final boolean createAtConstruction = false;
      if (createAtConstruction) {
         createAboutInfo();
      }
   }

   public AboutInfo createAboutInfo() {

      // The outer null check skips the lock once the IDs are cached. The inner check under the
      // lock stops two concurrent first callers from both fetching the IDs.
      if (null == _clusterId) {
         synchronized (imsConstantsLock) {
            if (null == _clusterId) {
               _clusterId = imsConstants.getHomeInstanceId();
               _deploymentId = imsConstants.getDeploymentId();
               log.debug("Official Build Number= " + _buildNumber);
               log.debug("API revision= " + _apiRevision);
               log.debug("Cluster Id= " + _clusterId);
               log.debug("Deployment Id= " + _deploymentId);
            }
         }
      }

      // The build string joins version and build number with a hyphen; for example, version "5.1"
      // and build number "123" give "5.1-123".
      String build = String.format("%s-%s", _version, _buildNumber);
      return new AboutInfo(_version, build, _apiRevision, _clusterId,
                           _deploymentId);
   }

   public com.vmware.vim.binding.sso.AboutInfo getAboutInfoAsVmodl() {
      return VmodlTypeConversions.toVmodl(createAboutInfo());
   }

}
