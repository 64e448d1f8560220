/*
 * Serves authenticator definitions loaded from `AuthenticatorAccess` and keeps them in an
 * `IMSCacheManager` under two kinds of keys: one map of all authenticators keyed by index under
 * `ALL_AUTHENTICATORS`, and one entry per authenticator keyed by component name. The public
 * getters without the trusted prefix first require the caller to be an administrator. The trusted
 * variants skip that check. List getters pass a fixed `Criteria` set to one filter over the cached
 * map. On a cache miss the code reloads every authenticator from the DAO, refills both kinds of
 * key, and raises the shared maximum bit index in `AuthenticatorBitSet`.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.AuthenticatorConfigurationChecker;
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
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * An implementation of AuthenticatorAdministration
 * 
 */

public class AuthenticatorAdministrationImpl implements AuthenticatorAdministration{
    /*
     * Cache key for the map of all authenticators, followed by a set of filters that are
     * applied when methods for getting enabled authenticators are called.
     */
    protected static final String ALL_AUTHENTICATORS = "All Authenticators Map";

    /**
     * Kept only when the authenticator is enabled and its type is 2.
     */
    private static final EnumSet<Criteria> ENABLED_PROXIED = EnumSet.of(Criteria.ENABLED, Criteria.PROXIED);

    private static final EnumSet<Criteria> ENABLED = EnumSet.of(Criteria.ENABLED);

    private static final EnumSet<Criteria> ENABLED_AUTO_REG_ASSIGNED = EnumSet.of(
            Criteria.ENABLED, Criteria.AUTO_REG_ASSIGNED);

    private static final EnumSet<Criteria> ENABLED_RBA_SECONDARY_CHALLENGE_ALLOWED = EnumSet.of(
            Criteria.ENABLED, Criteria.RBA_SECONDARY_CHALLENGE_ALLOWED);

    /**
     * An empty set applies no filter, so every loaded authenticator is returned, including
     * disabled ones.
     */
    private static final EnumSet<Criteria> ALL = EnumSet.noneOf(Criteria.class);

    /**
     * Each criterion is an independent test, and an authenticator must pass every criterion in the
     * set to be returned.
     */
    protected enum Criteria {
        ENABLED, PROXIED, RBA_SECONDARY_CHALLENGE_ALLOWED, AUTO_REG_ASSIGNED
    }

    static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AuthenticatorAdministrationImpl.class);

    private AuthenticatorAccess authenticatorAccess;
    private Authorization authorization;
    private IMSCacheManager cache;
    /**
     * Defaults to an empty map, so before the setter runs every lookup finds no checker and
     * reports no warning.
     */
    private Map<String, AuthenticatorConfigurationChecker> configurationCheckers = Collections.emptyMap();

    /**
     * The administrator check runs before the cache is touched, so a refused caller never triggers
     * a reload.
     */
    public List<Authenticator> getEnabledProxiedAuthenticators() throws InsufficientPrivilegeException {
        authzCheck();
        return getAuthenticatorsByCriteria(ENABLED_PROXIED);
    }

    public List<Authenticator> getEnabledAutoRegAssignedAuthenticators() throws InsufficientPrivilegeException {
        authzCheck();
        return getAuthenticatorsByCriteria(ENABLED_AUTO_REG_ASSIGNED);
    }

    public List<Authenticator> getEnabledAuthenticators() throws InsufficientPrivilegeException {
        authzCheck();
        return getAuthenticatorsByCriteria(ENABLED);
    }

    public List<Authenticator> getEnabledRBASecondaryAuthenticators() throws InsufficientPrivilegeException {
        authzCheck();
        return getAuthenticatorsByCriteria(ENABLED_RBA_SECONDARY_CHALLENGE_ALLOWED);
    }

    /**
     * No authorization check is made here; callers of the trusted methods are responsible for
     * access.
     */
    public List<Authenticator> trustedGetAuthenticators() {
        return getAuthenticatorsByCriteria(ALL);
    }

    public List<Authenticator> trustedGetEnabledAuthenticators() {
        return getAuthenticatorsByCriteria(ENABLED);
    }

    /**
     * Asks the configuration checker registered for the authenticator's component name, if any;
     * null means nothing is left to configure.
     */
    public String getWarningMessageIfUnconfigured(final Authenticator aAuthenticator, String aDeploymentId) {
        // The checker is looked up by the authenticator's component name. With no checker
        // registered the method returns null rather than a warning.
        AuthenticatorConfigurationChecker checker = configurationCheckers.get(aAuthenticator.getComponentName());
        return checker == null ? null : checker.getWarningMessageIfUnconfigured(aAuthenticator, aDeploymentId);
    }

    public List<Authenticator> trustedGetEnabledRBASecondaryAuthenticators() {
        return getAuthenticatorsByCriteria(ENABLED_RBA_SECONDARY_CHALLENGE_ALLOWED);
    }

    /**
     * The new flags are persisted first, then the whole cache is flushed, so the next read reloads
     * the flags instead of serving the old ones.
     */
    public void trustedUpdateAuthenticatorsEnableFlag(Authenticator[] authenticators) {
        authenticatorAccess.updateAuthenticatorsEnabledStatus(authenticators);

        // Flushing everything drops both the index map and the per-name entries, which would
        // otherwise disagree with the database.
        cache.flushAll();

        AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_AUTHENTICATORS);
    }

    public Authenticator trustedGetAuthenticator(final String compName) throws DataNotFoundException {
        try {
            // A missing or stale entry surfaces as `IMSCacheEntryNeedsRefreshException`, which
            // leads into the full reload below.
            return (Authenticator) cache.get(compName);
        } catch (IMSCacheEntryNeedsRefreshException e) {
            // This stays true unless the requested name is found. The finally block then cancels
            // the pending update for that key whenever it was not put back, including when an
            // exception escapes.
            boolean cancel = true;
            try {
                Map<Integer, Authenticator> auths = loadAuthenticators();
                Authenticator result = null;
                // replenish both this cache and the map of all authenticators
                cache.put(ALL_AUTHENTICATORS, auths);
                Iterator<Authenticator> it = auths.values().iterator();
                while(it.hasNext()) {
                    Authenticator auth = it.next();
                    // Every loaded authenticator is cached by name, not just the requested one, so
                    // later lookups of other names hit the cache.
                    cache.put(auth.getComponentName(), auth);
                    if(auth.getComponentName().equals(compName)) {
                        result = auth;
                        cancel = false;
                    }
                }
                // The name is not in the loaded data. The error carries the name as its argument
                // for the `DATA_NOT_FOUND_1` message.
                if(result == null) {
                    throw new DataNotFoundException("Authenticator not found: " + compName, "DATA_NOT_FOUND_1",
                            new Object[] {compName});
                }
                return result;
            } finally {
                if(cancel) {
                    cache.cancelUpdate(compName);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.admin.AuthenticatorAdministration#getAuthenticator(int)
     */
    public Authenticator getAuthenticator(int index) throws DataNotFoundException,
            InsufficientPrivilegeException {
        authzCheck();
        return trustedGetAuthenticator(index);
    }

    public Authenticator trustedGetAuthenticator(int index) throws DataNotFoundException {
        // The map is keyed by the authenticator's own index, so a gap in the indexes gives null
        // here and becomes `DataNotFoundException`.
        Authenticator result = getAllAuthenticators().get(index);
        if(result == null) {
            throw new DataNotFoundException("Authenticator not found: " + index, "DATA_NOT_FOUND");
        }
        return result;
    }

    /**
     * The source type picks a fixed index. The tests run in the order SQL, NIS, local, LDAP, and
     * the first true test wins: SQL maps to 0, NIS to 7, local to 8 and LDAP to 1.
     */
    public Authenticator trustedGetDefaultAuthenticator(IdentitySource idsrc) {
        try {

            if(idsrc.isSQL()) {
                return trustedGetAuthenticator(0);
            } else if(idsrc.isNIS()) {
                return trustedGetAuthenticator(7);
            } else if(idsrc.isLocalIS()) {
                return trustedGetAuthenticator(8);
            } else if(idsrc.isLDAP()) {
                return trustedGetAuthenticator(1);
            } else {
                throw new DataNotFoundException("Unsupported identity source type: "
                                + idsrc.getSrcType(), "DATA_NOT_FOUND");
            }
        } catch (DataNotFoundException dnfe) {
            // There is no corresponding Authenticator setup in the DB for this Identity
            // Source. This is unexpected.
            String idsrcName = idsrc.getName();
            // Both an unsupported type and a missing authenticator end here. Each is audited with
            // the source name and rethrown as `SystemException`, which the signature does not
            // declare, so it must be unchecked.
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_AUTHENTICATORS, Result.FAIL,
                    ReasonKey.NOT_FOUND, dnfe, new String[] {idsrcName});
            throw new SystemException("Unable to find default authenticator for Identity Source: "
                    + idsrcName);
        }
    }

    public void flushCaches() {
        cache.flushAll();
    }

    /*
     * Checks if the authenticated caller is authorized to get an Authenticator
     */
    private void authzCheck() throws InsufficientPrivilegeException {
        // Verify caller has admistrator privileges
        if(!authorization.isAdmin()) {
            // Refusals are audited as failed reads before the exception is thrown.
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_AUTHENTICATORS, Result.FAIL,
                    ReasonKey.INSUFFICIENT_PRIVILEGE);
            throw new InsufficientPrivilegeException("Insufficient Priviliges",
                    "INSUFFICIENT_PRIVILEGE", null);
        }
    }

    public void setAuthenticatorAccess(AuthenticatorAccess dao) {
        this.authenticatorAccess = dao;
    }

    /**
     * The else-if chain skips an authenticator at its first failed criterion. With
     * `ENABLED_PROXIED`, an enabled authenticator of type 1 is skipped at the proxied test, while
     * an enabled one of type 2 is added. The result follows the map's iteration order, which a
     * `HashMap` does not guarantee to be index order.
     */
    private List<Authenticator> getAuthenticatorsByCriteria(Set<Criteria> criteria) {
        final Map<Integer, Authenticator> authenticators = getAllAuthenticators();
  
        List<Authenticator> auths = new ArrayList<Authenticator>();
        Iterator<Authenticator> it = authenticators.values().iterator();
        while(it.hasNext()) {
            Authenticator authenticator = it.next();
            if(criteria.contains(Criteria.ENABLED) && !authenticator.isEnabled()) {
                continue;
            } else if(criteria.contains(Criteria.PROXIED)
                            && authenticator.getType() != 2) {
                continue;
            } else if(criteria.contains(Criteria.RBA_SECONDARY_CHALLENGE_ALLOWED)
                            && !authenticator.isSupportedForRBASecondaryAuthentication()) {
                continue;
            } else if(criteria.contains(Criteria.AUTO_REG_ASSIGNED) && !authenticator.isAutoRegistrationAssign()) {
                continue;
            } else {
                // everything is ok, add it to the resulting list
                auths.add(authenticator);
            }
        }
        return auths;
    }

    private Map<Integer, Authenticator> getAllAuthenticators() {
        try {
            // The cached value is cast without a check; it holds the index map put by the code
            // below.
            return (Map<Integer, Authenticator>) cache.get(ALL_AUTHENTICATORS);
        } catch (IMSCacheEntryNeedsRefreshException e) {
            boolean cancel = true;
            try {
                Map<Integer, Authenticator> result = loadAuthenticators();
                cache.put(ALL_AUTHENTICATORS, result);
                // The update counts as complete once the map is stored, so a failure while caching
                // the per-name entries no longer cancels it.
                cancel = false;
                for(Authenticator auth : result.values()) {
                    cache.put(auth.getComponentName(), auth);
                }
                return result;
            } finally {
                if(cancel) {
                    cache.cancelUpdate(ALL_AUTHENTICATORS);
                }
            }
        }
    }

    private Map<Integer, Authenticator> loadAuthenticators() {
        final Authenticator[] auths = authenticatorAccess.loadAuthenticators();
        final Map<Integer, Authenticator> result = new HashMap<Integer, Authenticator>();
        // Starts at 0, so an empty load or one holding only index 0 sets the maximum to 0. Indexes
        // 0, 1, 7 and 8 give 8.
        int maxIndex = 0;
        for(Authenticator auth : auths) {
            // get the max index just in case the index is not sequential
            if(auth.getIndex() > maxIndex) {
                maxIndex = auth.getIndex();
            }
            // Two authenticators with the same index leave only the later one in the map.
            result.put(auth.getIndex(), auth);
        }

        // updating the valid bitindex
        AuthenticatorBitSet.setMaxBitIndex(maxIndex);
        return result;
    }    

    /**
     * Sets the configuration checkers, keyed by the component name of their authenticator.
     */
    public void setConfigurationCheckers(Map<String, AuthenticatorConfigurationChecker> checkers) {
        this.configurationCheckers = checkers;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    /**
     * The cache must be set before any getter runs, because every lookup goes through it.
     */
    public void setAuthenticatorCache(IMSCacheManager cacheMgr) {
        this.cache = cacheMgr;
    }
}
