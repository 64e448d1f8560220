/*
 * Data access contract for RADIUS client entities, adding save, update, delete, single loads and
 * domain-scoped searches to the generic DataObjectAccess for RadiusClientHBM. The search overloads
 * narrow by filter and then add either a result cap or an offset plus page size.
 */
package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

public interface AMRadiusClientAccess extends DataObjectAccess<RadiusClientHBM> {
    /* Bean name */
    static final String BEAN_NAME = "AMRadiusClientAccess";

    /**
     * Saves a new RADIUS Client
     */
    GUID saveRadiusClient(RadiusClientHBM radiusClient) throws DuplicateDataException;

    /**
     * Updates an existing RADIUS Client
     */
    boolean updateRadiusClient(RadiusClientHBM radiusClient) throws ConcurrentUpdateException, DuplicateDataException,
            DataNotFoundException;

    /**
     * Reports the outcome as a boolean and raises ConcurrentUpdateException on a conflicting
     * change.
     */
    boolean deleteRadiusClient(GUID radiusClientGuid) throws ConcurrentUpdateException;

    Collection<RadiusClientHBM> getAllRadiusClient(GUID securityDomainId);

    Collection<RadiusClientHBM> getRadiusClients(GUID securityDomainId, Filter radiusClientFilter);

    Collection<RadiusClientHBM> getRadiusClients(GUID securityDomainId, Filter radiusClientFilter, int maxNumResults);

    /**
     * Pairs an offset with maxResults for paging through a filtered result set, whereas the
     * three-argument overload only caps the count.
     */
    Collection<RadiusClientHBM> getRadiusClients(GUID securityDomainId, Filter radiusClientFilter, int offset,
            int maxResults);

    /**
     * Raises DataNotFoundException when no client matches the GUID.
     */
    RadiusClientHBM load(GUID radiusClientGuid) throws DataNotFoundException;

    RadiusClientHBM getExistingObject(RadiusClientHBM dataObject);
}
