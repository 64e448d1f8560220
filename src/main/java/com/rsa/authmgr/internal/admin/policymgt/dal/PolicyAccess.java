package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * Policy Access Interface.
 *
 * @param <T> mapped class.
 */
public interface PolicyAccess<T extends PolicyDataObject> extends DataObjectAccess<T> {
    /**
     * This method shall return the persisted policy with the given guid.
     *
     * @param guid policy guid
     * @return the persisted policy.
     * @throws DataNotFoundException thrown if the system cannot find the requested policy.
     */
    T lookup(GUID guid) throws DataNotFoundException;

    /**
     * This method shall return set of policies filtered by the given filter.
     *
     * @param realmGuid owner
     * @param filter    filter to apply
     * @param limit     maximum number of results to be returned
     * @return collection of policies of the requested type filtered by name
     */
    Collection<T> search(final GUID realmGuid, final Filter filter, final int limit);

    /**
     * This method returns the realm's default policy.
     * @param realmGuid internalDomain realm Guid
     * @return a Default Policy
     * @throws DataNotFoundException thrown if the system cannot find default in the requested realm.
     */
    T getDefaultPolicyForRealm (GUID realmGuid) throws DataNotFoundException;
}
