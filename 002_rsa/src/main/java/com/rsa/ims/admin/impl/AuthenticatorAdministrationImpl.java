/*
 * Serves authenticator lookups from one cache that holds two kinds of entry: a map of every
 * authenticator keyed by bit index, stored under ALL_AUTHENTICATORS, and each authenticator stored
 * under its component name. Admin-facing getters first run authzCheck, which audits and throws on
 * failure, then delegate to the trusted variants, which skip the check. On a cache miss the whole
 * set is read through loadAuthenticators, which also reports the highest index to
 * AuthenticatorBitSet, and both kinds of entry are written back. Writes and flushCaches clear the
 * entire cache, so the next read reloads from the store.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.dal.AuthenticatorAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Component which provides methods to lookup information about and update
 * authenticators.
 *
 * This component maintains a cache of authenticator information and this
 * information is not refreshed on a timed basis. This the caller's responsibility
 * to notify the administration that it has changed authenticator data and this
 * cache should be flushed.
 *
 */
public class AuthenticatorAdministrationImpl implements AuthenticatorAdministration
{
    /**
     * All three collaborators are injected through setters and must be set before any lookup,
     * since every method uses them without a null check.
     */
    private AuthenticatorAccess authenticatorAccess;
    private Authorization authorization;
    private IMSCacheManager cache;

    AuditLog auditLog = AuditLogFactory.getLog(AuthenticatorAdministrationImpl.class);

    // Key used to store all authenticators in cache.
    private static final String ALL_AUTHENTICATORS = "All Authenticators Map";


    /**
     * Keeps only authenticators that are enabled and whose type is 2.
     */
    public List<Authenticator> getEnabledProxiedAuthenticators() throws InsufficientPrivilegeException
    {
        authzCheck();
        return getAuthenticatorsByCriteria(true, true);
    }
    
    public List<Authenticator> getEnabledAuthenticators() throws InsufficientPrivilegeException
    {
        authzCheck();
        return getAuthenticatorsByCriteria(true, false);
    }

    /**
     * Returns every loaded authenticator, enabled or not, in a new list with no authorization
     * check.
     */
    public List<Authenticator> trustedGetAuthenticators()
    {
        return getAuthenticatorsByCriteria(false, false);
    }

    /**
     * Flushes the whole cache rather than patching entries, so both the index map and the per-name
     * entries are rebuilt on the next read; the audit event is logged after the flush.
     */
    public void trustedUpdateAuthenticatorsEnableFlag(Authenticator[] authenticators)
    {
        authenticatorAccess.updateAuthenticatorsEnabledStatus(authenticators);

        // flush all caches
        cache.flushAll();

        auditLog.logSystemEvent(SystemActionKey.UPDATE_AUTHENTICATORS);
    }

    public Authenticator trustedGetAuthenticator(String componentName) throws DataNotFoundException
    {
        // check the cache
        Authenticator authenticator = null;
        try
        {
            authenticator = (Authenticator) cache.get(componentName);
        }
        catch (IMSCacheEntryNeedsRefreshException e)
        {
            // Stays true unless the requested name turns up, so the finally block cancels the
            // update only on the key that no put in the loop filled.
            boolean cacheUpdate = true;
            try
            {
                Map<Integer, Authenticator> authenticators = loadAuthenticators();

                // Store all authenticators in cache.
                cache.put(ALL_AUTHENTICATORS, authenticators);

                // Also store the individual authenticators in cache by component name.
                for (Authenticator tmp : authenticators.values())
                {
                    cache.put(tmp.getComponentName(), tmp);
                    if (tmp.getComponentName().equals(componentName))
                    {
                        authenticator = tmp;
                        cacheUpdate = false;
                    }
                }

                // Example: for componentName "X" not in the loaded set, every other authenticator
                // is still cached, this throws, and the finally block cancels the update for "X".
                if (authenticator == null)
                {
                    throw new DataNotFoundException("Authenticator not found: " + componentName,
                                                    "DATA_NOT_FOUND_1", componentName);
                }
            }
            finally
            {
                if (cacheUpdate)
                    cache.cancelUpdate(componentName);
            }
        }
        return authenticator;
    }

    public Authenticator getAuthenticator(int index) throws DataNotFoundException, InsufficientPrivilegeException
    {
        authzCheck();
        return trustedGetAuthenticator(index);
    }

    /**
     * The index is the map key taken from getIndex, not a list position; an absent key yields null
     * from the map and becomes DataNotFoundException.
     */
    public Authenticator trustedGetAuthenticator(int index) throws DataNotFoundException
    {
        Authenticator authenticator = getAllAuthenticators().get(index);

        if (authenticator == null)
            throw new DataNotFoundException("Authenticator not found: " + index, "DATA_NOT_FOUND");

        return authenticator;
    }

    /**
     * SQL identity sources use the authenticator at index 0 and all others the one at index 1; a
     * missing one is audited and rethrown as the unchecked SystemException.
     */
    public Authenticator trustedGetDefaultAuthenticator(IdentitySource identitysource)
    {
        Authenticator authenticator;

        try
        {
            // If SQL identity source then use local authenticator.
            if (identitysource.isSQL())
                authenticator = trustedGetAuthenticator(0);
            else
                authenticator = trustedGetAuthenticator(1);
        }
        catch (DataNotFoundException e)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_AUTHENTICATORS, Result.FAIL, ReasonKey.NOT_FOUND, e, identitysource.getName());
            throw new SystemException("Unable to find default authenticator for Identity Source: " +
                                   identitysource.getName());
        }

        return authenticator;
    }
    
    public void flushCaches()
    {
        cache.flushAll();
    }

    /**
     * Only checks isAdmin, with no resource-specific check; failures are always audited as
     * READ_AUTHENTICATORS.
     */
    private void authzCheck() throws InsufficientPrivilegeException
    {
        if (!authorization.isAdmin())
        {
            auditLog.logSystemEvent(SystemActionKey.READ_AUTHENTICATORS, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE);
            throw new InsufficientPrivilegeException("Insufficient Priviliges", "INSUFFICIENT_PRIVILEGE", null);
        }
    }

    public void setAuthenticatorAccess(AuthenticatorAccess authenticatorAccess)
    {
        this.authenticatorAccess = authenticatorAccess;
    }

    /**
     * Returns filtered list of authenticators with enabled and type criteria.
     */
    private List<Authenticator> getAuthenticatorsByCriteria(boolean enabledOnly, boolean proxy)
    {
        Map<Integer, Authenticator> authenticators = getAllAuthenticators();
        List<Authenticator> filteredAuthenticators = new ArrayList<Authenticator>();
        Iterator<Authenticator> iter = authenticators.values().iterator();
        while (iter.hasNext())
        {
            Authenticator authenticator = iter.next();
            // With both flags false nothing is skipped, which is how trustedGetAuthenticators
            // returns the full set.
            if( enabledOnly && !authenticator.isEnabled() )
            {
                continue;
            }
            // type 2 marks a proxied authenticator
            if( proxy && 2 != authenticator.getType() )
            {
                continue;
            }
            filteredAuthenticators.add(authenticator);
        }

        return filteredAuthenticators;
    }

    private Map<Integer, Authenticator> getAllAuthenticators()
    {
        Map<Integer, Authenticator> authenticators = null;
        try
        {
            authenticators = (Map<Integer, Authenticator>) cache.get(ALL_AUTHENTICATORS);
        }
        catch (IMSCacheEntryNeedsRefreshException e)
        {
            // Cleared right after the map is stored, so a failure while storing the per-name
            // entries does not cancel the ALL_AUTHENTICATORS update.
            boolean cacheUpdate = true;

            try
            {
                authenticators = loadAuthenticators();
                cache.put(ALL_AUTHENTICATORS, authenticators);
                cacheUpdate = false;

                // Now store each authenticator in "individual" cache entry as well.
                for (Authenticator tmp : authenticators.values())
                    cache.put(tmp.getComponentName(), tmp);
            }
            finally
            {
                if (cacheUpdate)
                    cache.cancelUpdate(ALL_AUTHENTICATORS);
            }
        }

        return authenticators;
    }

    /**
     * Example: indexes 0, 1 and 4 give a three-entry map and setMaxBitIndex(4); a repeated index
     * keeps the later authenticator, and an empty array leaves max at 0.
     */
    private Map<Integer, Authenticator> loadAuthenticators()
    {
        Authenticator[] authenticators = authenticatorAccess.loadAuthenticators();

        // Load into map keyed by bit index;
        Map<Integer, Authenticator> authenticatorMap = new HashMap<Integer, Authenticator>();
        int max = 0;
        for (Authenticator authenticator : authenticators)
        {
            if (authenticator.getIndex() > max)
                max = authenticator.getIndex();

            authenticatorMap.put(authenticator.getIndex(), authenticator);
        }

        // Update bit-set utility for max bit set.
        AuthenticatorBitSet.setMaxBitIndex(max);

        return authenticatorMap;
    }

    /**
     * Injector for authorization portion of method interceptor.
     */
    public void setAuthorization(Authorization authorization)
    {
        // Used by authzCheck on every admin-facing getter.
        this.authorization = authorization;
    }

    /**
     * Setter for the authenticator cache.
     * @param cache the authenticator cache to use
     */
	public void setAuthenticatorCache(IMSCacheManager cache)
	{
		// Shared by both lookup paths and by both flush methods, so it holds index-map and
		// per-name entries together.
		this.cache = cache;
	}
}
