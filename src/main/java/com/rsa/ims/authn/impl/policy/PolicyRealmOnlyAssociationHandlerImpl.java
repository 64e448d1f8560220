/*
 * Manages policies of one type at realm level only: it seeds a new realm with a copy of the system
 * default and deletes every policy of a realm. Deletion removes each policy, calls the
 * invalidateCacheEntry hook, which does nothing here but subclasses override, and broadcasts a
 * delete event. Collaborators are injected by setters and stay null until set.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.policy.RuntimePolicy;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;

import java.util.Collection;

public class PolicyRealmOnlyAssociationHandlerImpl<R extends RuntimePolicy, D extends ManagedPolicyDomainObject> implements PolicyRealmOnlyAssociationHandler<R, D> {

    protected static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(PolicyRealmOnlyAssociationHandlerImpl.class);
    protected ManagedPolicyAccess<D> policyDAO;
    protected PolicyConverter<D, R> policyConverter;
    protected SystemActionKey deleteKey;
    protected Publisher publisher;

    @Override
    public void addRealmDefault(GUID realmGuid) throws DuplicateDataException, DataNotFoundException {
        D sysDefaultPolicy = policyDAO.getSystemDefault();
        try {
            // The converter turns the system default into a copy owned by realmGuid; an
            // InvalidArgumentException from this step becomes an unchecked SystemException naming
            // the policy class.
            policyDAO.add(policyConverter.toRealmDefault(sysDefaultPolicy, realmGuid));
        } catch (InvalidArgumentException e) {
            throw new SystemException("Unable to copy system default policy of type [" + sysDefaultPolicy.getClass() + "] to new realm.");
        }
    }

    @Override
    public void deletePoliciesInRealm(GUID realmGuid) throws ObjectInUseException {
        Collection<D> policies = policyDAO.getPoliciesForRealm(realmGuid);
        // Each policy is deleted, evicted and announced before the next; a publish failure throws
        // out of the loop, leaving earlier policies deleted and later ones in place.
        for (D policy : policies) {
            policyDAO.delete(policy.getGuid());
            invalidateCacheEntry(policy.getGuid());
            publishDeleteEvent(policy);
        }
    }

    protected void invalidateCacheEntry(GUID guid) {
        // Nothing by default
    }

    private void publishDeleteEvent(D policy) {
        try {
            DomainObjectEvent domainEvent = new DomainObjectEvent((byte) 11,
                    policy.getClass().getName(),
                    policy.getGuid().toString(),
                    System.currentTimeMillis());
            publisher.broadcast(domainEvent);
        } catch (PublicationException e) {
            // The failed broadcast is recorded as a failed system event under deleteKey with the
            // policy guid; if that log call also fails, AuditLogFailureException is thrown instead
            // of the SystemException.
            if (!AUDIT_LOG.logSystemEvent(deleteKey, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, new String[]{policy.getGuid().toString()})) {
                throw new AuditLogFailureException();
            }
            throw new SystemException(e.getMessage(), e);
        }
    }

    public final void setPolicyConverter(PolicyConverter<D, R> converter) {
        this.policyConverter = converter;
    }

    public final void setPolicyAccess(ManagedPolicyAccess<D> policyDAO) {
        this.policyDAO = policyDAO;
    }

    public void setPublisher(Publisher pub) {
        this.publisher = pub;
    }

    public void setDeleteActionKey(SystemActionKey deleteKey) {
        this.deleteKey = deleteKey;
    }
}
