package com.vmware.vim.sso.admin.server.ims.impl;

/**
 * Readonly constants
 */
public interface ServerConstants {

   /**
    * GUID of the default security domain. STS policy searches are scoped to it.
    */
   String getDefaultSecurityDomain();

   String getInternalIdentitySource();

   /**
    * Domain name of the IdentitySource with {@code type} ==
    * {@code IdentitySourceType.SYSTEM_DOMAIN}, e.g. {@code vsphere.local}
    *
    * @return non-null non-empty String
    */
   String getSystemDomainName();

   String getHomeInstanceId();

   /**
    * For replication
    *
    * @return non-null, non-empty
    */
   String getDeploymentId();
}
