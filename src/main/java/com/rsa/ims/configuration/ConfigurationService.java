/*
 * Declares the contract for scoped configuration. Metadata is installed, read or removed per scope
 * or per key, and configuration values are read for a whole scope or one section and replaced per
 * scope. A key's sensitivity can also be toggled, and a ConfigurationBuilder can shape a typed
 * result. Every operation except removeConsoleMetadata and getHomeInstanceID declares
 * InsufficientPrivilegeException, so callers must handle a privilege failure on nearly every call.
 */
package com.rsa.ims.configuration;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;

import java.util.Map;

public interface ConfigurationService {
    /**
     * String identifiers for four named beans of this service type: the default, read-only,
     * trusted and console variants.
     */
    public static final String CONFIG_BEAN_ID                       = "ConfigurationService";
    public static final String READ_ONLY_CONFIG_BEAN_ID             = "ReadOnlyConfigurationService";
    public static final String TRUSTED_CONFIG_BEAN_ID               = "TrustedConfigurationService";
    public static final String CONSOLE_CONFIG_BEAN_ID               = "ConsoleConfigurationService";

    public void installMetadata(String scope, Map<String,Object> metadata)
        throws InsufficientPrivilegeException, DuplicateDataException,
               UnexpectedDataStoreException, InvalidConfigurationException;

    public void removeMetadata(String scope)
        throws InsufficientPrivilegeException,
               DataNotFoundException,UnexpectedDataStoreException;

    public void removeMetadata(String scope,String key)
        throws InsufficientPrivilegeException, DataNotFoundException,
               UnexpectedDataStoreException;

    /**
     * Unlike the other removal methods, this one declares no checked exceptions.
     */
    public void removeConsoleMetadata(String scope);

    public Map<String,Object> getConfiguration(String scope)
        throws InsufficientPrivilegeException, DataNotFoundException,
        UnexpectedDataStoreException;

    public Map<String,Object> getConfiguration(String scope, String section)
        throws InsufficientPrivilegeException, DataNotFoundException,
        UnexpectedDataStoreException;

    public void setConfiguration(String scope, Map<String,Object> configuration)
        throws InsufficientPrivilegeException, InvalidConfigurationException,
        DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Sets the sensitivity flag for a single key within a scope. It can fail with
     * InvalidConfigurationException as well as the usual lookup and privilege errors.
     */
    public void setSensitivity(String scope,String key, boolean sensitivity)
            throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException, InvalidConfigurationException;

    public Map<String,Object> getMetadata(String scope)
        throws InsufficientPrivilegeException, DataNotFoundException,
               UnexpectedDataStoreException;

    public Map<String,Object> getMetadata(String scope, String key)
        throws InsufficientPrivilegeException, DataNotFoundException,
               UnexpectedDataStoreException;

    /**
     * Unlike the map-returning getters, this overload lets the builder decide the shape of the
     * result and returns a plain Object. It declares the broader SystemException in place of
     * UnexpectedDataStoreException.
     */
    public Object getConfiguration(ConfigurationBuilder builder)
        throws InsufficientPrivilegeException, DataNotFoundException,
               SystemException;

    public GUID getHomeInstanceID() throws SystemException;
}
