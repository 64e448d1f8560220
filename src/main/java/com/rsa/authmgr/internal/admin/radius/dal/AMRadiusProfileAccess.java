/*
 * Data access contract for RADIUS profile entities, adding create, update, delete, GUID and name
 * lookups, and domain-scoped searches to the generic DataObjectAccess for RadiusProfilesHBM.
 */
package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

public interface AMRadiusProfileAccess extends DataObjectAccess<RadiusProfilesHBM> {

    /* Bean name */
    static final String BEAN_NAME = "AMRadiusProfileAccess";

    /**
     * Create a new radius profile
     * 
     * @param profile : RADIUS profile object to be persisted
     * @return GUID of the newly created radius profile
     */
    GUID createRadiusProfile(RadiusProfilesHBM profile) throws DuplicateDataException;

    boolean deleteRadiusProfile(GUID guid) throws ConcurrentUpdateException;
    
    /**
     * A stale copy, a clashing value or a missing row each surface as a distinct checked
     * exception.
     */
    boolean updateRadiusProfile(RadiusProfilesHBM profile) throws ConcurrentUpdateException, DuplicateDataException,
    DataNotFoundException;

    RadiusProfilesHBM load(GUID guid) throws DataNotFoundException;

    Collection<RadiusProfilesHBM> getRadiusProfiles(GUID securityDomainId);

    Collection<RadiusProfilesHBM> getRadiusProfiles(GUID securityDomainId, Filter profileFilter);

    Collection<RadiusProfilesHBM> getRadiusProfiles(GUID securityDomainId, Filter profileFilter, int maxNumResults);
    
    /**
     * Unlike the searches, the name lookup takes no security domain argument and signals absence
     * with DataNotFoundException.
     */
    public RadiusProfilesHBM lookupByName(String radiusProfileName) throws DataNotFoundException;
}
