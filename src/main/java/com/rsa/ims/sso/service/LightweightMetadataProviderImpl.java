/*
 * Answers metadata provider lookups from a LightweightMetadataConfiguration. Each lookup asks the
 * configuration service for the configuration that the configured builder produces, then reads the
 * identity or service provider map from it. Both the configuration service and the builder must be
 * set before any lookup is made.
 */
package com.rsa.ims.sso.service;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.sso.liberty.meta.IdentityProviderDescriptor;
import com.rsa.ims.sso.liberty.meta.MetadataProvider;
import com.rsa.ims.sso.liberty.meta.ServiceProviderDescriptor;

import java.net.URI;
import java.util.Collection;

public class LightweightMetadataProviderImpl implements MetadataProvider {
    private ConfigurationService configService;
    private ConfigurationBuilder builder;

    public ConfigurationService getConfigurationService() {
        return configService;
    }

    public void setConfigurationService(ConfigurationService configService) {
        this.configService = configService;
    }

    public ConfigurationBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(ConfigurationBuilder builder) {
        this.builder = builder;
    }

    private LightweightMetadataConfiguration getConfiguration() throws SystemException,
            InsufficientPrivilegeException {
        try {
            // The builder must produce a LightweightMetadataConfiguration, or this cast throws
            // ClassCastException. A DataNotFoundException becomes a SystemException that carries
            // only a message.
            return (LightweightMetadataConfiguration)configService.getConfiguration(builder);
        } catch (DataNotFoundException ex) {
            throw new SystemException("SSO Metadata not installed.");
        }
    }

    public IdentityProviderDescriptor getIdentityProvider(URI uri) throws InsufficientPrivilegeException,
            SystemException {
        // Returns null for a URI that no built provider has.
        return getConfiguration().getIdentityProviders().get(uri);
    }

    public Collection getIdentityProviders() throws InsufficientPrivilegeException, SystemException {
        // The collection is the map's values view, not a separate list.
        return getConfiguration().getIdentityProviders().values();
    }

    public IdentityProviderDescriptor getDefaultIdentityProvider() throws InsufficientPrivilegeException,
            SystemException {
        // The configuration is fetched once here, so the default id and the map it indexes come
        // from the same object.
        LightweightMetadataConfiguration metaConfig = getConfiguration();

        // Returns null when there is no default, because the map holds no entry for a null key.
        return metaConfig.getIdentityProviders().get(metaConfig.getDefaultIdentityProvider());
    }

    public ServiceProviderDescriptor getServiceProvider(URI uri) throws InsufficientPrivilegeException, SystemException {
        return getConfiguration().getServiceProviders().get(uri);
    }

    public Collection getServiceProviders() throws InsufficientPrivilegeException, SystemException {
        return getConfiguration().getServiceProviders().values();
    }
}
