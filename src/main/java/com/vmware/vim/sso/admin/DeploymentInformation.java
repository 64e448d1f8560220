package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.InternalError;

import java.io.InputStream;

/**
 * Tells how the server is deployed and hands out the configuration packages a backup or a new
 * replica needs.
 */
public interface DeploymentInformation {

   boolean isMultiSiteDeployment() throws InternalError;

   InputStream retrieveHaBackupConfigurationPackage() throws InternalError;

   /**
    * Besides InternalError, callers must be ready for the unchecked UnsupportedOperationException
    * listed here.
    */
   InputStream retrieveReplicaConfigurationPackage() throws InternalError, UnsupportedOperationException;
}
