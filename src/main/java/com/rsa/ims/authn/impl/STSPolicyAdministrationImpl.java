package com.rsa.ims.authn.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.PolicyCache;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.riat.authn.STSPolicyAdministration;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;

import java.util.Collection;

/**
 * The STS policy implementation: the generic policy administration with the STS policy
 * resource identifiers and audit keys plugged in. The token service caches STS policies in its
 * own policy cache, which is invalidated here when a policy or its security domain links change.
 */
public class STSPolicyAdministrationImpl extends PolicyAdministrationBase implements STSPolicyAdministration {

    /**
     * Table name passed to deleteInternal for the links between security domains and STS policies.
     */
    private static final String SEC_DOMAIN_STS_POLICY = "IMS_SEC_DOMAIN_STS_POLICY";

    /**
     * Optional. Each use is null-checked, so without a cache the invalidation steps are skipped.
     */
    private PolicyCache<RuntimeSTSPolicy> stsPolicyCache;

    /**
     * @param stsPolicyCache
     *            The cache of runtime STS policies that the token service reads.
     */
    public void setStsPolicyCache(PolicyCache<RuntimeSTSPolicy> stsPolicyCache) {
        this.stsPolicyCache = stsPolicyCache;
    }

    /**
     * {@inheritDoc}
     */
    public GUID add(RuntimeSTSPolicy policy) throws InsufficientPrivilegeException, InvalidArgumentException,
            DuplicateDataException {
        // Adding a policy does not touch the cache.
        return addInternal(policy);
    }

    /**
     * {@inheritDoc}
     */
    public void delete(GUID policyGuid) throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ObjectInUseException {
        // The cache entry is dropped only after deleteInternal returns. If the delete throws, the
        // cached policy is left as it was.
        deleteInternal(policyGuid, SEC_DOMAIN_STS_POLICY);
        if (stsPolicyCache != null) {
            stsPolicyCache.invalidateRuntimePolicy(policyGuid);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void update(RuntimeSTSPolicy policy) throws InsufficientPrivilegeException, InvalidArgumentException,
            ConcurrentUpdateException, DataNotFoundException, DuplicateDataException {
        // Invalidation runs after a successful update and is keyed by the policy's own GUID. A
        // failed update leaves the cache unchanged.
        updateInternal(policy, false);
        if (stsPolicyCache != null) {
            stsPolicyCache.invalidateRuntimePolicy(policy.getGuid());
        }
    }

    /**
     * {@inheritDoc}
     */
    public RuntimeSTSPolicy lookup(GUID policyGuid) throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        // The cast relies on lookupInternal returning an STS policy for this resource. Any other
        // type throws ClassCastException here.
        return (RuntimeSTSPolicy) lookupInternal(policyGuid, false);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public Collection<RuntimeSTSPolicy> search(GUID realmGuid, Filter filter) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException {
        // Unchecked cast of a raw collection. Element types are not verified here, so a wrong
        // element fails only where it is read.
        return (Collection) searchInternal(realmGuid, filter);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public Collection<RuntimeSTSPolicy> searchRealm(GUID realmGuid) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException {
        return searchRealmInternal(realmGuid, false);
    }

    /**
     * Called with the security domains whose default policy changed.
     */
    @SuppressWarnings("unchecked")
    @Override
    void invalidateCachedSdPolicyLinkages(Collection domains) {
        // Both invalidation hooks forward to the same cache call with the given domain GUIDs.
        if (stsPolicyCache != null) {
            stsPolicyCache.invalidateDomainsPolicyLinkages(domains);
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void invalidateDomainsPolicyLinkages(Collection securityDomainGuids) {
        if (stsPolicyCache != null) {
            stsPolicyCache.invalidateDomainsPolicyLinkages(securityDomainGuids);
        }
    }

    /**
     * The event key getters below tell the shared base logic which audit entries to write.
     */
    @Override
    AdminActionKey getCreateEventKey() {
        return AdminActionKey.CREATE_STS_POLICY;
    }

    @Override
    AdminActionKey getReadEventKey() {
        return AdminActionKey.READ_STS_POLICY;
    }

    @Override
    AdminActionKey getUpdateEventKey() {
        return AdminActionKey.UPDATE_STS_POLICY;
    }

    @Override
    AdminActionKey getDeleteEventKey() {
        return AdminActionKey.DELETE_STS_POLICY;
    }

    @Override
    SystemActionKey getCreateSystemEventKey() {
        return SystemActionKey.CREATE_STS_POLICY;
    }

    @Override
    SystemActionKey getUpdateSystemEventKey() {
        return SystemActionKey.UPDATE_STS_POLICY;
    }

    @Override
    SystemActionKey getDeleteSystemEventKey() {
        return SystemActionKey.DELETE_STS_POLICY;
    }

    @Override
    String getReasonPolicyInvalid() {
        return "Invalid STS Policy";
    }

    @Override
    String getAdminResource() {
        // The resource name and the keys below must all identify STS policies, or the base logic
        // audits and authorizes against the wrong type.
        return "STS_POLICY";
    }

    @Override
    DomainObjectType getDomainObjectType() {
        return DomainObjectType.STS_POLICY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SystemActionKey getUnlinkSystemActionKey() {
        return SystemActionKey.UNLINK_SECURITY_DOMAIN_STS_POLICY;
    }
}
