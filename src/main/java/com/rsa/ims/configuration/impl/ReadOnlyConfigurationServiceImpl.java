/*
 * Serves configuration in read-only mode. The six read operations pass straight through to a
 * wrapped ConfigurationService. The six that install, remove or change configuration or metadata
 * throw UnsupportedOperationException without reaching it. The delegate must be set through
 * setDelegate before any read, or the read fails with a NullPointerException. No permission checks
 * or auditing happen here; those depend on the delegate.
 */
package com.rsa.ims.configuration.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;

import java.util.Map;

/**
 * Holds only the delegate reference and has no mode flag, so read-only behaviour is fixed for the
 * class rather than switched at runtime.
 */
public class ReadOnlyConfigurationServiceImpl implements ConfigurationService {

    /**
     * Only read calls reach this reference; no write path uses it.
     */
    private ConfigurationService delegate;

    /**
     * Set the target implementation of the ConfigurationService interface
     * @param delegate the target implementation
     */
    public void setDelegate( ConfigurationService delegate ) {
        this.delegate = delegate;
    }

    /**
     * Each read returns exactly what the delegate returns and lets its exceptions propagate
     * unchanged.
     */
    @Override
    public Object getConfiguration( ConfigurationBuilder builder ) throws
        InsufficientPrivilegeException, DataNotFoundException, SystemException {
        return delegate.getConfiguration( builder );
    }

    @Override
    public Map<String, Object> getConfiguration( String scope, String section ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {
        return delegate.getConfiguration( scope, section );
    }

    @Override
    public Map<String, Object> getConfiguration( String scope ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {
        return delegate.getConfiguration( scope );
    }

    @Override
    public GUID getHomeInstanceID() throws SystemException {
        return delegate.getHomeInstanceID();
    }

    @Override
    public Map<String, Object> getMetadata( String scope, String section ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {
        return delegate.getMetadata( scope, section );
    }

    @Override
    public Map<String, Object> getMetadata( String scope ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {
        return delegate.getMetadata( scope );
    }

    /**
     * UnsupportedOperationException is unchecked and is not among the declared exceptions. A
     * caller that catches only InsufficientPrivilegeException or the data-store exceptions will
     * therefore not intercept a write attempt here.
     */
    @Override
    public void installMetadata( String scope, Map<String, Object> metaData ) throws
        InsufficientPrivilegeException, DuplicateDataException, UnexpectedDataStoreException,
        InvalidConfigurationException {
        throw new UnsupportedOperationException( "Read only mode enabled, operation not supported." );
    }

    @Override
    public void removeMetadata( String scope, String section ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {
        throw new UnsupportedOperationException( "Read only mode enabled, operation not supported." );
    }

    /**
     * Throws for every scope, including null, because the argument is never read.
     */
    @Override
    public void removeConsoleMetadata( String scope ) {
        throw new UnsupportedOperationException( "Read only mode enabled, operation not supported." );
    }

    @Override
    public void removeMetadata( String scope ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {
        throw new UnsupportedOperationException( "Read only mode enabled, operation not supported." );
    }

    @Override
    public void setConfiguration( String scope, Map<String, Object> configData ) throws
        InsufficientPrivilegeException, InvalidConfigurationException, DataNotFoundException, UnexpectedDataStoreException {
        throw new UnsupportedOperationException( "Read only mode enabled, operation not supported." );
    }

    @Override
    public void setSensitivity( String scope, String name, boolean sensitive ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException, InvalidConfigurationException {
        // Every write method uses the same message, so the exception does not say which operation
        // was refused.
        throw new UnsupportedOperationException( "Read only mode enabled, operation not supported." );
    }
}
