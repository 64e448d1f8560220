package com.rsa.authmgr.internal.admin.smsmgt.config;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;

/**
 * Locates the most-specific configuration for an Identity Source or a Principal.
 */
public interface SMSConfigurationLocator {
    /**
     * Locates the most specific configuration for an Identity Source that contains
     * this principal.
     */
    SMSConfiguration loadSMSConfigurationForPrincipal( Principal principal );
    
    /**
     * Locates the most specific configuration for this Identity Source.
     */
    SMSConfiguration loadSMSConfigurationForIdentitySource( IdentitySource is );
}
