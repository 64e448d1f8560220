package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

import java.util.List;

/**
 * Realm Linking Interface.
 */
public interface PolicySecurityDomainLinkAccess {
    /**
     * This method links a Realm with a Policy object
     * @param realmId target Realm Guid
     * @param policyId Offline Authentication Policy Guid
     * @throws InvalidArgumentException     thrown when there is no Offline Authentication Policy to link the Realm with.
     */
    void setLink(GUID realmId, GUID policyId) throws InvalidArgumentException ;

    /**
     * This method unsets a Realm's association with a policy object.
     * @param realmId       target Realm Guid
     */
    void unsetLink(GUID realmId);

    /**
     * This method removes all Realm <-> Policy links to the given policy.<br>
     * This shall be called while policy is removed.
     *
     * @param policyId Authentication Policy Guid
     */
    void unLink(GUID policyId);

    /**
     * Retrieve a list of security domains linked to a policy
     * @param policyId                     Policy Guid to find realm* links
     * @return                             List of security domains
     */
    List<GUID> getSecurityDomainList(GUID policyId);

    /**
     * Retrieve a policy for a realm, if one has been set.
     *
     * @param realmId               Security Domain (Realm) Guid to find policy link
     * @return                      Policy for the realm requested
     */
    GUID getLinkedPolicyForSecurityDomain(GUID realmId);
}
