/*
 * Builds IDP-related strings from a WebTierDeployment and reports the virtual host port. Every
 * method declares the same four exceptions.
 */
package com.rsa.ims.admin.common;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.WebTierDeployment;

public interface WebtierIdentityProviderUtil {
   public String generateWebtierIDPkeyString(final WebTierDeployment deployment) 
     throws UnexpectedDataStoreException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
   
   public String generateWebtierIDPKeyMatchString(final WebTierDeployment deployment) 
     throws UnexpectedDataStoreException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
   
   public String generateWebtierIDPString(final WebTierDeployment deployment) 
     throws UnexpectedDataStoreException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

   /**
    * Takes no deployment and returns the port as a String, not a number.
    */
   public String getVirtualHostPort()
     throws UnexpectedDataStoreException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
}
