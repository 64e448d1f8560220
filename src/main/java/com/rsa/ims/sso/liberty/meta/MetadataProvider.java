package com.rsa.ims.sso.liberty.meta;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;

import java.net.URI;
import java.util.Collection;

/**
 * A class used by Liberty to get information about other providers via their
 * ProviderID URIs.
 * This interface essentially defines the minimum metadata information that we
 * use about Providers.
 */
public interface MetadataProvider {
    /**
     * Get the information about an identity provider.
     * @param id the identity of the provider
     * @return the information about the specified ID
     * @throws InsufficientPrivilegeException when the current module is not authenticated or the current user is
     * not authorized to retrieve the specified provider descriptor
     * @throws com.rsa.common.SystemException in case of failure
     */
    IdentityProviderDescriptor getIdentityProvider(URI id) throws InsufficientPrivilegeException, SystemException;

    /**
     * Gets the information about all known identity providers
     * @return collection of IdentityProviderDescriptor objects
     * @throws InsufficientPrivilegeException when the current module is not authenticated or the current user is
     * not authorized to retrieve the identity providers.
     * @throws com.rsa.common.SystemException in case of failure
     */
    Collection getIdentityProviders() throws InsufficientPrivilegeException, SystemException;

    /**
     * Gets the information about the default identity provider
     * @return the default identity provider descriptor
     * @throws InsufficientPrivilegeException when the current module is not authenticated or the current user is
     * not authorized to retrieve the identity providers.
     * @throws com.rsa.common.SystemException in case of failure
     */
    IdentityProviderDescriptor getDefaultIdentityProvider() throws InsufficientPrivilegeException, SystemException;

    /**
     * Gets the information about a service provider
     * @param id the identity of the provider
     * @return the information about the specified ID
     * @throws InsufficientPrivilegeException when the current module is not authenticated or the current user is
     * not authorized to retrieve the specified provider descriptor
     * @throws com.rsa.common.SystemException in case of failure
     */
    ServiceProviderDescriptor getServiceProvider(URI id) throws InsufficientPrivilegeException, SystemException;

    /**
     * Gets the information about all known service providers
     * @return collection of ServiceProviderDescriptor objects
     * @throws InsufficientPrivilegeException when the current module is not authenticated or the current user is
     * not authorized to retrieve the service providers.
     * @throws com.rsa.common.SystemException in case of failure
     */
    Collection getServiceProviders() throws InsufficientPrivilegeException, SystemException;

}
