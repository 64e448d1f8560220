/*
 * Guards each configuration operation with a role check before passing it to a wrapped
 * ConfigurationService, so a caller gets either the delegate's result unchanged or an
 * InsufficientPrivilegeException. Each guarded method maps to one of four actions (READ, CREATE,
 * UPDATE or DELETE) on the CONFIGURATION resource. It does this through a private check method,
 * and every check routes a denial into auditAndThrow. The delegate and the Authorization must both
 * be injected through the setters before any operation is called, or the call fails with a
 * NullPointerException. getHomeInstanceID is the only pass-through without a check.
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
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.security.SecurityContext;

import java.util.Map;

/**
 * ConfigurationService decorator that checks configuration permissions before
 * delegating, auditing any denied access.
 */
public class AuthorizationEnabledConfigurationServiceImpl implements ConfigurationService {

    /**
     * Shared by all instances. Each denied check writes a FAIL system event here before the
     * exception leaves the class.
     */
    private static final AuditLog AUDIT = AuditLogFactory.getLog(AuthorizationEnabledConfigurationServiceImpl.class);

    /**
     * Called only after the permission check passes, so a denial means the delegate was never
     * touched.
     */
    private ConfigurationService delegate;

    /**
     * Makes every access decision. Scope and section never reach it, so a grant covers all
     * configuration rather than a single scope.
     */
    private Authorization authorization;

    /**
     * Set the target implementation of the ConfigurationService interface
     * @param delegate the target implementation
     */
    public void setDelegate( ConfigurationService delegate ) {
        this.delegate = delegate;
    }

    /**
     * Set the target implementation of the Authorization interface
     * @param authorization the target implementation
     */
    public void setAuthorization( Authorization authorization ) {
        this.authorization = authorization;
    }

    /**
     * Get the home instance - unchecked
     * @return the home instance id.
     */
    @Override
    public GUID getHomeInstanceID() throws SystemException {
        // Unlike every other delegated call, this one has no permission check.
        return delegate.getHomeInstanceID();
    }

    /**
     * Get configuration - check for read access
     */
    @Override
    public Object getConfiguration( ConfigurationBuilder builder ) throws
        InsufficientPrivilegeException, DataNotFoundException, SystemException {

        // The builder's cache key stands in as the scope, and an empty section goes into the audit
        // arguments. The access decision itself depends on neither.
        checkReadPermission( builder.getCacheKey(), "" );

        return delegate.getConfiguration( builder );
    }

    /**
     * Get configuration - check for read access
     */
    @Override
    public Map<String, Object> getConfiguration( String scope, String section ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {

        checkReadPermission( scope, section );

        return delegate.getConfiguration( scope, section );
    }

    /**
     * Get configuration - check for read access
     */
    @Override
    public Map<String, Object> getConfiguration( String scope ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {

        // With no section given, "*" marks the whole scope in the audit record.
        checkReadPermission( scope, "*" );

        return delegate.getConfiguration( scope );
    }

    /**
     * Get metadata - check for read access
     */
    @Override
    public Map<String, Object> getMetadata( String scope, String section ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {

        checkReadPermission( scope, section );

        return delegate.getMetadata( scope, section );
    }

    /**
     * Get metadata - check for read access
     */
    @Override
    public Map<String, Object> getMetadata( String scope ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {

        checkReadPermission( scope, "*" );

        return delegate.getMetadata( scope );
    }

    /**
     * Install metadata - check for create access
     */
    @Override
    public void installMetadata( String scope, Map<String, Object> metaData ) throws
        InsufficientPrivilegeException, DuplicateDataException, UnexpectedDataStoreException, InvalidConfigurationException {

        // Installing metadata counts as CREATE. The check runs before the delegate, so a denied
        // install leaves the store unchanged.
        checkCreatePermission( scope );

        delegate.installMetadata( scope, metaData );
    }

    /**
     * Remove metadata - check for delete access
     */
    @Override
    public void removeMetadata( String scope, String section ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {

        checkDeletePermission( scope, section );

        delegate.removeMetadata( scope, section );
    }

    /**
     * Remove metadata - check for delete access
     */
    @Override
    public void removeConsoleMetadata( String scope ) {
        // This method declares no checked exceptions. A denial is therefore rewrapped as the
        // unchecked SecurityException, which keeps the message and the original exception as its
        // cause.
        try {
            checkDeletePermission( scope, "*" );
        } catch ( InsufficientPrivilegeException e ) {
            throw new SecurityException( e.getMessage(), e );
        }
        delegate.removeConsoleMetadata( scope );
    }

    /**
     * Removes the whole scope with the same DELETE check as the section variant, recording "*" as
     * the section.
     */
    @Override
    public void removeMetadata( String scope ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {

        checkDeletePermission( scope, "*" );

        delegate.removeMetadata( scope );
    }

    /**
     * Set configuration - check for update access
     */
    @Override
    public void setConfiguration( String scope, Map<String, Object> configData ) throws
        InsufficientPrivilegeException, InvalidConfigurationException, DataNotFoundException, UnexpectedDataStoreException {

        checkUpdatePermission( scope );

        delegate.setConfiguration( scope, configData );
    }

    /**
     * Set sensitivity - check for update access
     */
    @Override
    public void setSensitivity( String scope, String name, boolean sensitive ) throws
        InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException, InvalidConfigurationException {

        // Needs the same UPDATE permission as setConfiguration, but this overload logs
        // CONF_METADATA_CHANGED with the name, scope and flag.
        checkUpdatePermission( scope, name, sensitive );

        delegate.setSensitivity( scope, name, sensitive );
    }

    /**
     * Read and delete denials log a two-element {scope, section} array. Create and update denials
     * log a four-element array with scope in the second slot and empty strings elsewhere.
     */
    private void checkReadPermission( String scope, String section ) throws InsufficientPrivilegeException {

        boolean result = authorization.checkAccess( "READ", "CONFIGURATION" );
        if ( !result ) {
            auditAndThrow( "READ", SystemActionKey.CONF_READ, new String[] {scope, section} );
        }
    }

    private void checkCreatePermission( String scope ) throws InsufficientPrivilegeException {

        boolean result = authorization.checkAccess( "CREATE", "CONFIGURATION" );
        if ( !result ) {
            auditAndThrow( "CREATE", SystemActionKey.CONF_METADATA_INSTALLED, new String[] {"", scope, "", ""} );
        }
    }

    private void checkUpdatePermission( String scope ) throws InsufficientPrivilegeException {

        boolean result = authorization.checkAccess( "UPDATE", "CONFIGURATION" );
        if ( !result ) {
            auditAndThrow( "UPDATE", SystemActionKey.CONF_VALUE_UPDATED, new String[] {"", scope, "", ""} );
        }
    }

    private void checkUpdatePermission( String scope, String name, boolean sensitive ) throws InsufficientPrivilegeException {

        boolean result = authorization.checkAccess( "UPDATE", "CONFIGURATION" );
        if ( !result ) {
            // The argument array comes from ConfigurationServiceImpl.getLogArgs, after the boolean
            // is turned into "true" or "false".
            auditAndThrow( "UPDATE", SystemActionKey.CONF_METADATA_CHANGED, ConfigurationServiceImpl.getLogArgs( name,
                scope, Boolean.toString( sensitive ) ) );
        }
    }

    private void checkDeletePermission( String scope, String section ) throws InsufficientPrivilegeException {

        boolean result = authorization.checkAccess( "DELETE", "CONFIGURATION" );
        if ( !result ) {
            auditAndThrow( "DELETE", SystemActionKey.CONF_METADATA_REMOVED, new String[] {scope, section} );
        }
    }

    /**
     * Always throws. The audit event is written first because nothing after the throw would run,
     * so logging later would lose every denial record. For a denied delete, the message reads
     * "<principal> does not have permission DELETE for configuration", with the principal taken
     * from SecurityContext at call time.
     */
    private void auditAndThrow( String permission, SystemActionKey actionKey, String[] args ) throws
        InsufficientPrivilegeException {

        AUDIT.logSystemEvent( actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, args );
        throw new InsufficientPrivilegeException( SecurityContext.getCallerPrincipal() + " does not have permission " +
            permission + " for configuration" );
    }
}
