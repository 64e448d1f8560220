package com.vmware.vim.sso.admin;

import java.util.Collections;
import java.util.Set;

/**
 * All domains of the server: the external ones, the system domain and, if registered, the local
 * OS domain.
 */
public final class Domains {
   private final Set<ExternalDomain> _externalDomains;
   private final String _systemDomainName;
   private final String _localOSDomainName;

   /**
    * Means no local OS domain is registered; getLocalOSDomainName then returns null.
    */
   public Domains(Set<ExternalDomain> externalDomains, String systemDomainName) {
      this(externalDomains, systemDomainName, null);
   }

   public Domains(Set<ExternalDomain> externalDomains, String systemDomainName, String localOSDomainName) {
      // unmodifiableSet wraps rather than copies. Later changes to the caller's set show through,
      // and a null set throws NullPointerException here.
      _externalDomains = Collections.unmodifiableSet(externalDomains);
      _systemDomainName = systemDomainName;
      _localOSDomainName = localOSDomainName;
   }

   public Set<ExternalDomain> getExternalDomains() {
      return _externalDomains;
   }

   public String getSystemDomainName() {
      return _systemDomainName;
   }

   public String getLocalOSDomainName() {
      return _localOSDomainName;
   }
}
