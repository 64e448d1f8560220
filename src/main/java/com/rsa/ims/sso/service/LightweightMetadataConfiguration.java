/*
 * Holds the built SSO metadata: identity and service provider descriptors, each in a map keyed by
 * provider URI, plus the URI of the default identity provider. Both maps start empty, and the
 * getters return the maps themselves, which LightweightMetadataConfigBuilder fills in place.
 */
package com.rsa.ims.sso.service;

import com.rsa.ims.sso.liberty.meta.IdentityProviderDescriptor;
import com.rsa.ims.sso.liberty.meta.ServiceProviderDescriptor;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class LightweightMetadataConfiguration {
    private Map<URI, IdentityProviderDescriptor> identityProviders = new HashMap<URI, IdentityProviderDescriptor>();
    private Map<URI, ServiceProviderDescriptor> serviceProviders = new HashMap<URI, ServiceProviderDescriptor>();
    /**
     * The builder sets this to the first valid identity provider; it stays null when none was
     * built.
     */
    private URI defaultIdentityProvider;

    public Map<URI, IdentityProviderDescriptor> getIdentityProviders() {
        return identityProviders;
    }

    public void setIdentityProviders(Map<URI, IdentityProviderDescriptor> identityProviders) {
        this.identityProviders = identityProviders;
    }

    public Map<URI, ServiceProviderDescriptor> getServiceProviders() {
        return serviceProviders;
    }

    public void setServiceProviders(Map<URI, ServiceProviderDescriptor> serviceProviders) {
        this.serviceProviders = serviceProviders;
    }

    public URI getDefaultIdentityProvider() {
        return defaultIdentityProvider;
    }

    public void setDefaultIdentityProvider(URI defaultIdentityProvider) {
        this.defaultIdentityProvider = defaultIdentityProvider;
    }
}
