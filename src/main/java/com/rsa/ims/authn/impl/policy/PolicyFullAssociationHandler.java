/*
 * Declares the operations that tie one policy type to individual security domains, on top of the
 * realm-level ones it inherits: reading a domain's current link, validating and replacing it,
 * dropping the links of many domains, reporting realm metadata under the type's key, and clearing
 * a domain's cached linkage.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.admin.data.PolicyTypeGuidPair;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.policy.RuntimePolicy;

import java.util.Collection;
import java.util.Map;

/**
 * The handle that provides full policy association capabilities.
 */
public interface PolicyFullAssociationHandler<R extends RuntimePolicy, D extends ManagedPolicyDomainObject> extends PolicyRealmOnlyAssociationHandler<R, D> {
    PolicyTypeGuidPair getPolicyPairForDomain(GUID sdGuid);
    void validateAndLinkPolicyForSecurityDomain(SecurityDomain domain, PolicyTypeGuidPair[] policies) throws DataNotFoundException, InvalidArgumentException, DuplicateDataException;
    void removeLinks(Collection<GUID> subSecurityDomains);
    void injectRealmMetadata(GUID realmGuid, Map<String, Collection<PolicyMetadata>> allMetadata) throws InvalidArgumentException;
    void invalidateSdPolicyLinkage(GUID sdGuid);
}
