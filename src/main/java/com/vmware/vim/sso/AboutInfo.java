package com.vmware.vim.sso;

/**
 * What a server tells about itself: product version and build, API revision, and the ids of its
 * cluster and deployment.
 */
public final class AboutInfo {
   /**
    * All five fields are final and set once. Nulls are kept as given and print as "null" in
    * toString.
    */
   private final String _version;
   private final String _build;
   private final String _apiRevision;
   private final String _clusterId;
   private final String _deploymentId;

   /**
    * All five parameters are Strings, so swapping two still compiles; callers must keep this exact
    * order. No argument is checked.
    */
   public AboutInfo(String version, String build, String apiRevision, String clusterId, String deploymentId) {
      _version = version;
      _build = build;
      _apiRevision = apiRevision;
      _clusterId = clusterId;
      _deploymentId = deploymentId;
   }

   public String getVersion() {
      return _version;
   }

   public String getBuild() {
      return _build;
   }

   public String getApiRevision() {
      return _apiRevision;
   }

   public String getClusterId() {
      return _clusterId;
   }

   public String getDeploymentId() {
      return _deploymentId;
   }

   @Override
   public String toString() {
      return String.format("AboutInfo [version=%s, build=%s, apiRevision=%s, clusterId=%s, deploymentId=%s]",
         _version, _build, _apiRevision, _clusterId, _deploymentId);
   }
}
