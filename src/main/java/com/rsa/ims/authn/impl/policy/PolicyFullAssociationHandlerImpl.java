/*
 * Links security domains to policies of one configured type, extending the realm-level handler.
 * Linking picks this handler's entry from a mixed array of type and guid pairs, classifies the
 * change against the current link to choose an audit key, checks that the policy belongs to the
 * domain's realm, writes the link, then audits. Collaborators, keys and the type are set through
 * setters and stay null until then.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.admin.data.PolicyTypeGuidPair;
import com.rsa.ims.authn.PolicyCache;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.dal.SecurityDomainPolicies;
import com.rsa.ims.authn.dal.sql.SecurityDomainPolicyAccessSql;
import com.rsa.ims.authn.impl.PolicyAdministrationBase;
import com.rsa.ims.authn.policy.RuntimePolicy;
import com.rsa.ims.logging.auditsys.AdminActionKey;

import java.util.Collection;
import java.util.Map;

public class PolicyFullAssociationHandlerImpl<R extends RuntimePolicy, D extends ManagedPolicyDomainObject> extends
        PolicyRealmOnlyAssociationHandlerImpl<R, D> implements
        PolicyFullAssociationHandler<R, D> {

    private SecurityDomainPolicyAccessSql<D> securityDomainPolicyDAO;
    private PolicyAdministrationBase<D, R> policyAdmin;
    /**
     * Selects this handler's entry among the pairs passed in, and is the key under which metadata
     * and domain pairs are reported.
     */
    private String policyType;
    private AdminActionKey associateKey;
    private AdminActionKey disassociateKey;
    protected PolicyCache<R> cache;

    @Override
    public PolicyTypeGuidPair getPolicyPairForDomain(GUID sdGuid) {
        // A domain with no linked policy still yields a pair, carrying this handler's type and a
        // null guid.
        D policy = policyDAO.getPolicyForSecurityDomain(sdGuid);
        return new PolicyTypeGuidPair(policyType, policy == null ? null : policy.getGuid());
    }

    @Override
    public void validateAndLinkPolicyForSecurityDomain(SecurityDomain domain, PolicyTypeGuidPair[] policies) throws DataNotFoundException, InvalidArgumentException, DuplicateDataException {
        D oldPolicy = policyDAO.getPolicyForSecurityDomain(domain.getKey());
        GUID policyGuid = null;
        AdminActionKey actionKeyPolicy = null;
        // Every pair whose type matches is handled, so if several match, the last one sets both
        // guid and key. If none matches, policyGuid stays null, the domain is linked to no policy
        // and the key stays null, so nothing is audited.
        for (PolicyTypeGuidPair policy : policies) {
            if (this.policyType.equals(policy.getPolicyType())) {
                policyGuid = policy.getGuid();
                int casePolicy = this.checkCaseForLog(oldPolicy != null ? oldPolicy.getGuid() : null, policyGuid);
                actionKeyPolicy = this.getActionKey(casePolicy);
            }
        }
        // Validation runs before the link is written, so a policy from another realm throws and
        // leaves the existing link untouched.
        D newPolicy = this.validateSdPolicyLinkage(domain, policyGuid);
        SecurityDomainPolicies securityDomainPolicyLink = new SecurityDomainPolicies();
        securityDomainPolicyLink.setSecurityDomainGuid(domain.getKey());
        securityDomainPolicyLink.setPolicyGuid(policyGuid);
        securityDomainPolicyDAO.link(securityDomainPolicyLink);
        // When a policy is removed, newPolicy is null, so the previously linked policy is the one
        // recorded.
        auditLog(actionKeyPolicy, domain, newPolicy != null ? newPolicy : oldPolicy != null ? oldPolicy : null);
    }

    @Override
    public void removeLinks(Collection<GUID> subSecurityDomains) {
        securityDomainPolicyDAO.unlinkAll(subSecurityDomains);
    }

    @Override
    public void injectRealmMetadata(GUID realmGuid, Map<String, Collection<PolicyMetadata>> allMetadata) throws InvalidArgumentException {
        Collection<PolicyMetadata> policyMetadata = policyAdmin.searchRealmForMetadata(realmGuid);
        // Replaces any metadata already stored under this policy type in the caller's map.
        allMetadata.put(policyType, policyMetadata);
    }

    @Override
    public void invalidateSdPolicyLinkage(GUID sdGuid) {
        cache.invalidateDomainPolicyLinkage(sdGuid);
    }

    /**
     * Overrides the no-op hook that the base class calls for each policy it deletes from a realm,
     * evicting that policy's runtime form from the cache.
     */
    protected void invalidateCacheEntry(GUID policyGuid) {
        cache.invalidateRuntimePolicy(policyGuid);
    }

    private void auditLog(AdminActionKey actionKey, SecurityDomain sd, D policyObject) {
        // Unchanged or empty assignments carry a null key, and these log nothing.
        if (actionKey == null || policyObject == null) {
            return;
        }

        // A false return from the audit log raises an exception after the link has already been
        // written.
        if (!AUDIT_LOG.logAdminEvent(actionKey, sd.getDomainObjectDetails(), policyObject.getDomainObjectDetails(), new String[0])) {
            throw new AuditLogFailureException();
        }
    }

    /**
     * Changes that set a policy map to associateKey, clearing maps to disassociateKey, and cases
     * with no change map to null.
     */
    private AdminActionKey getActionKey(int caseType) {
        switch (caseType) {
            case 0:
                // Case 0: no old policy and no new policy is being set
            case 2:
                // Case 2: both old and new are not null and both guids are the same (so no update)
                return null;
            case 1:
                // Case 1: no old policy, a new policy is being assigned
            case 3:
                // Case 3: both guids aren't null and are not equal, the new policy will be associated
                return associateKey;
            case 4:
                // Case 4: old policy is being set to null
                return disassociateKey;
            default:
                // Case 5: Every other case won't happen
                return null;
        }
    }

    /**
     * Compares guids by getId(). Example: old A and new B give 3, an associate entry; old A and
     * new null give 4, a disassociate entry; old A and new A give 2, no entry.
     */
    private int checkCaseForLog(GUID oldGuid, GUID newGuid) {
        if (oldGuid == null && newGuid == null) {
            // Case 0: no old policy and no new policy is being set
            return 0;
        } else if (oldGuid == null && newGuid != null) {
            // Case 1: no old policy, a new policy is being assigned
            return 1;
        } else if (oldGuid != null && newGuid != null && oldGuid.getId().equals(newGuid.getId())) {
            // Case 2: both old and new are not null and both guids are the same (so no update)
            return 2;
        } else if (oldGuid != null && newGuid != null && !oldGuid.getId().equals(newGuid.getId())) {
            // Case 3: both guids aren't null and are not equal, the new policy will be associated
            return 3;
        } else if (oldGuid != null && newGuid == null) {
            // Case 4: old policy is being set to null
            return 4;
        } else {
            // Case 5: Every other case won't happen
            return 5;
        }
    }

    private D validateSdPolicyLinkage(SecurityDomain domain, GUID policyGuid)
            throws DataNotFoundException, InvalidArgumentException {

        // The domain's top-level id serves as its realm guid in the cross-realm check.
        GUID realmGuid = domain.getTopLevelId();

        D policy = null;
        // A null guid means the link is being cleared, so no lookup or realm check is made and
        // null is returned.
        if (policyGuid != null) {
            policy = blockCrossRealmLinkage(realmGuid, policyGuid);
        }
        return policy;
    }

    private D blockCrossRealmLinkage(GUID realmGuid, GUID policyGuid)
            throws DataNotFoundException, InvalidArgumentException {

        D policy = policyDAO.lookup(policyGuid);
        // The policy's realm must equal the domain's; otherwise the link is refused with a message
        // key callers can match on.
        if (!realmGuid.equals(policy.getRealmGuid())) {
            throw new InvalidArgumentException(
                    "Security domains may only link to policies defined "
                            + "within their realm.",
                    "SD_CANNOT_LINK_POLICY_OUTSIDE_REALM");
        }
        return policy;
    }

    public final void setSecurityDomainPolicyAccess(SecurityDomainPolicyAccessSql<D> sdPolicyDAO) {
        this.securityDomainPolicyDAO = sdPolicyDAO;
    }

    public void setAssociateActionKey(AdminActionKey associateKey) {
        this.associateKey = associateKey;
    }

    public void setDisassociateActionKey(AdminActionKey disassociateKey) {
        this.disassociateKey = disassociateKey;
    }

    public void setPolicyAdmin(PolicyAdministrationBase<D, R> policyAdmin) {
        this.policyAdmin = policyAdmin;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public void setSecurityDomainPolicyDAO(
            SecurityDomainPolicyAccessSql<D> securityDomainPolicyDAO) {
        this.securityDomainPolicyDAO = securityDomainPolicyDAO;
    }

    public final void setPolicyCache(PolicyCache<R> policyCache) {
        this.cache = policyCache;
    }
}
