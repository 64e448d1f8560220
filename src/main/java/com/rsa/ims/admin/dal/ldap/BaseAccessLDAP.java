/*
 * Hands out pooled LDAP connections for an identity source to the LDAP data access subclasses and
 * blocks write work on read-only connections. Pool names come from the identity source: the user
 * pool for user access, and the group pool for group access and for the generic getConnection
 * overloads. Every path runs through the private four-argument getConnection, which asks the
 * inherited connection manager for a connection, passes a pool failure to AccessUtils, then runs
 * the read-only check. Subclasses also share typed value formatting and the injected AccessUtils
 * and NameHelper, and AccessUtils must be set before connections are requested.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.LocalizableSystemException;
import com.rsa.ims.admin.dal.AccessUtils;
import com.rsa.ims.admin.dal.BaseAccess;
import com.rsa.ims.admin.dal.NameHelper;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.connectionpool.manager.LdapConnection;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.Date;
import java.util.Map;

import javax.naming.directory.DirContext;

public abstract class BaseAccessLDAP extends BaseAccess
{
    /**
     * These directory attributes carry an entry's distinguished name;
     * injectISSpecificMappingsForSearch chooses one by directory type.
     */
    static final String AD_DN_ATTR = "distinguishedName"; //$NON-NLS-1$
    static final String SUNONE_DN_ATTR = "entryDN"; //$NON-NLS-1$
    static final String OPENLDAP_DN_ATTR = "entryDN"; //$NON-NLS-1$

    /**
     * Set by setter; getConnection and checkReadOnly call it without a null check.
     */
    private AccessUtils accessUtils;
    private NameHelper nameHelper;

    protected LdapConnection getUserConnection(IdentitySource source, boolean readWrite)
            throws LocalizableSystemException
    {
        return getConnection(source.getUserPoolName(), source, readWrite);
    }

    protected LdapConnection getGroupConnection(IdentitySource source, boolean readWrite)
            throws LocalizableSystemException
    {
        return getConnection(source.getGroupPoolName(), source, readWrite);
    }

    /**
     * Uses the group pool, the same as getGroupConnection.
     */
    protected LdapConnection getConnection(IdentitySource source, boolean readWrite)
            throws LocalizableSystemException
    {
        return getConnection(source.getGroupPoolName(), source, readWrite);
    }

    /**
     * forceFailover is passed on to the connection manager's getLDAPConnection.
     */
    protected LdapConnection getConnection(IdentitySource source, boolean readWrite, boolean forceFailover)
            throws LocalizableSystemException
    {
        return getConnection(source.getGroupPoolName(), source, readWrite, forceFailover);
    }

    private LdapConnection getConnection(String poolName, IdentitySource source,
            boolean readWrite) throws LocalizableSystemException
    {
        return getConnection(poolName, source, readWrite, false);
    }

    private LdapConnection getConnection(String poolName, IdentitySource source,
            boolean readWrite, boolean forceFailover) throws LocalizableSystemException
    {
        LdapConnection conn = null;
        try
        {
            conn = mgr.getLDAPConnection(poolName, forceFailover);
        }
        catch (ConnectionManagerException e)
        {
            // Hands the pool failure and its identity source to AccessUtils.
            accessUtils.throwConnectionException(source, e);
        }

        // Check to see if the connection is read-only and if it is make sure
        // that there we are not
        // attempting a write operation
        checkReadOnly(conn, readWrite, source);

        return conn;
    }

    /*
     * Check to see if the connection is read-only and if it is make sure that there we are not
     * attempting a write operation
     */
    private void checkReadOnly(LdapConnection conn, boolean readWrite, IdentitySource source)
    {
        // Read requests on a read-only connection pass. A write request fails: it is audited with
        // the source's typed GUID and name, and the connection's directory context is closed, so
        // the caller never receives the connection.
        if (conn.isReadOnly() && readWrite)
        {
            AUDIT_LOG.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.IDENTITY_SOURCE_IS_READONLY, new String[] {
                    source.getGuid().getTypedGuid(), source.getName() });
            DirContext ctx = conn.getDirContext();
            accessUtils.closeContext(ctx);
            throw new ReadOnlyConnectionException(source.getGuid().getTypedGuid(), source.getName());
        }
    }

    /**
     * Null stays null, a Date is formatted by TimestampHelper.normalizeForLDAP, and any other
     * value uses toString.
     */
    protected String typedValToString(Object val)
    {
        if (val == null)
        {
            return null;
        }
        if (val instanceof Date)
        {
            return TimestampHelper.normalizeForLDAP((Date) val);
        }
        return val.toString();
    }

    protected AccessUtils getAccessUtils()
    {
        return accessUtils;
    }

    public void setAccessUtils(AccessUtils utils)
    {
        this.accessUtils = utils;
    }

    protected NameHelper getNameHelper()
    {
        return nameHelper;
    }

    public void setNameHelper(NameHelper nameHelper)
    {
        this.nameHelper = nameHelper;
    }

    @Override
    public void injectISSpecificMappingsForSearch(IdentitySource identitySource, Map<String, String> mappings)
    {
        // Checks run in the order AD, Sun ONE, OpenLDAP. An existing "dn" entry is overwritten,
        // and for any other source type the mappings are left unchanged.
        if (identitySource.isAD())
        {
            mappings.put("dn", AD_DN_ATTR); //$NON-NLS-1$
        }
        else if (identitySource.isSunOne())
        {
            mappings.put("dn", SUNONE_DN_ATTR); //$NON-NLS-1$
        }
        else if (identitySource.isOpenLDAP())
        {
            mappings.put("dn", OPENLDAP_DN_ATTR); //$NON-NLS-1$
        }
    }
}
