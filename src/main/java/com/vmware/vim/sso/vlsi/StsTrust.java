package com.vmware.vim.sso.vlsi;

import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.exception.SystemException;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups the functionality related to STS trust verification.
 */
public final class StsTrust {
   private final ServerConfigurator _serverConfig;


   /**
    * Creates a new instance of {@link StsTrust}.
    * 
    * @param serverConfig
    *           used to obtain a list of the currently trusted certificates.
    */
   public StsTrust(ServerConfigurator serverConfig) {
      assert serverConfig != null;
      _serverConfig = serverConfig;
   }


   public List<X509Certificate> getTrustedCertificates() throws SystemException {
      // The configured list is copied, so callers get a read-only snapshot that does not change
      // with later configuration updates.
      return Collections.unmodifiableList(new ArrayList<>(_serverConfig
         .getTrustedCertificates()));
   }
}
