/*
 * Serves security questions policies through the shared policy administration base class. It
 * exposes lookup, realm search, metadata and filter search, and update. Create, delete,
 * security-domain lookup and linkage operations throw UnsupportedOperationException. Public
 * methods forward to the matching internal method of the base class and cast results to
 * RuntimeSecurityQuestionsPolicy where needed. The package-private getters give the base class
 * audit action keys, the admin resource name, the domain object type and the invalid-policy
 * reason; only the read and update keys are supplied.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess;
import com.rsa.ims.authn.policy.PolicyMetadata;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.Collection;

/**
 * Implementation of {@link SecurityQuestionsPolicyAdministration} supporting
 * lookup, search and update only.
 */
public class SecurityQuestionsPolicyAdministrationImpl extends
        PolicyAdministrationBase implements SecurityQuestionsPolicyAdministration {

    public void setSecurityQuestionsPolicyAccess(
            SecurityQuestionsPolicyAccess access) {
        // do nothing for this impl
    }

    @Override
    public final RuntimeSecurityQuestionsPolicy lookup(GUID guid)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        // The base lookup result is cast, so a policy of another type under this GUID would fail
        // with ClassCastException.
        return (RuntimeSecurityQuestionsPolicy) this
                .lookupInternal(guid, true);
    }

    @Override
    public final RuntimeSecurityQuestionsPolicy lookupBySecurityDomain(GUID argSDId)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        // Policies cannot be found by security domain here; every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final GUID add(RuntimeSecurityQuestionsPolicy argPolicy)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DuplicateDataException {
        // Adding is unsupported; an existing policy can only be changed through update.
        throw new UnsupportedOperationException();
    }

    @Override
    public final RuntimeSecurityQuestionsPolicy searchRealm(GUID argRealmId)
            throws InsufficientPrivilegeException, InvalidArgumentException {
        // A realm may hold at most one policy. Zero metadata entries return null, one entry is
        // resolved by its GUID, and two or more raise IllegalStateException. For example, metadata
        // [m1] leads to lookupInternal(m1.getGuid(), true).
        Collection meta = this.searchRealmForMetadataInternal(argRealmId);

        if (meta.size() > 1) {
            throw new IllegalStateException();
        } else if (meta.isEmpty()) {
            return null;
        } else {
            PolicyMetadata metadata = (PolicyMetadata) meta.iterator().next();

            try {
                return (RuntimeSecurityQuestionsPolicy) this.lookupInternal(metadata
                        .getGuid(), true);
            } catch (DataNotFoundException e) {
                // Metadata that names a policy the lookup cannot find is reported as an
                // inconsistent state, not as data-not-found for the caller.
                throw new IllegalStateException();
            }
        }
    }

    @Override
    public final RuntimeSecurityQuestionsPolicy findRealmPolicy(GUID realmId)
            throws InvalidArgumentException {
        // Gives the same result as searchRealm, including null for a realm with no policy, without
        // the privilege exception in its signature.
        try {
            return searchRealm(realmId);
        } catch (InsufficientPrivilegeException e) {
            // searchRealm looks the policy up without access checks, so this is not expected.
            throw new SystemException("Unexpected access failure on a trusted lookup", e);
        }
    }

    @Override
    public final Collection searchRealmForMetadata(GUID realmId)
            throws InvalidArgumentException {
        // Unlike searchRealm, this returns every metadata entry for the realm and does not enforce
        // the one-policy rule.
        return this.searchRealmForMetadataInternal(realmId);
    }

    @Override
    public final Collection search(GUID realmId, Filter filter)
            throws InsufficientPrivilegeException, InvalidArgumentException {
        // Filtering within the given realm is done entirely by the base class.
        return this.searchInternal(realmId, filter);
    }

    @Override
    public void update(RuntimeSecurityQuestionsPolicy argPolicy)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            ConcurrentUpdateException, DataNotFoundException,
            DuplicateDataException {
        // Delegates with the base-class flag set to false; this is the only write operation the
        // class supports.
        this.updateInternal(argPolicy, false);
    }

    @Override
    public void delete(GUID argPolicyId)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ObjectInUseException,
            InvalidArgumentException {
        // Deletion is unsupported, as are the create and delete event keys and the linkage
        // invalidation below. Base-class paths that need any of these fail with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    void invalidateCachedSdPolicyLinkages(Collection linkageIds) {
        throw new UnsupportedOperationException();
    }   

    @Override
    AdminActionKey getCreateEventKey() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * @return The admin action code for reading security questions policy records.
     */
    @Override
    AdminActionKey getReadEventKey() {
        return AdminActionKey.READ_SECURITY_QUESTIONS_POLICY;
    }

    /**
     * @return The admin action code for updating security questions policy records.
     */
    @Override
    AdminActionKey getUpdateEventKey() {
        return AdminActionKey.UPDATE_SECURITY_QUESTIONS_POLICY;
    }

    @Override
    AdminActionKey getDeleteEventKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    SystemActionKey getCreateSystemEventKey() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return The system action code for reading security questions policy records.
     */
    SystemActionKey getReadSystemEventKey() {
        return SystemActionKey.READ_SECURITY_QUESTIONS_POLICY;
    }

    /**
     * @return The system action code for updating security questions policy records.
     */
    @Override
    SystemActionKey getUpdateSystemEventKey() {
        return SystemActionKey.UPDATE_SECURITY_QUESTIONS_POLICY;
    }

    @Override
    SystemActionKey getDeleteSystemEventKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    String getReasonPolicyInvalid() {
        // Reason text supplied to the base class for an invalid security questions policy.
        return "Invalid Security Question Policy";
    }

    /**
     * @return the admin resource name for security questions policies.
     */
    @Override
    String getAdminResource() {
        return "QUES_POLICY";
    }

    @Override
    DomainObjectType getDomainObjectType() {
        // Domain object type matching the QUES_POLICY admin resource name above.
        return DomainObjectType.QUES_POLICY;
    }

    @Override
    protected void invalidateDomainsPolicyLinkages(Collection linkageIds) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected SystemActionKey getUnlinkSystemActionKey() {
        throw new UnsupportedOperationException();
    }
    
}
