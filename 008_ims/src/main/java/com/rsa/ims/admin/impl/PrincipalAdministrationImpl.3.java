package com.rsa.ims.admin.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.logging.auditsys.AdminActionKey;

public class PrincipalAdministrationImpl implements PrincipalAdministration,
		ConfigurationChangeListener, IMSStartStopListener {

	private SystemISPrincipalAccess principalSQLDAO;

	private IMSCacheManager adminCache;
	private IMSCacheManager runtimeCache;
	
    private IMSCacheManager daCache;	

	/**
	 * All three cache fields must be set before this runs, since a null field throws
	 * NullPointerException. The flushes run in order, so an exception from one leaves the later
	 * caches unflushed.
	 */
	public void flushCaches() {
		
		// Flush the Cache.
		adminCache.flushAll();
		runtimeCache.flushAll();
		
	    daCache.flushAll();
	}

	public void pullOutOfBandUpdates() throws UnexpectedDataStoreException, InvalidArgumentException {
        // The store is pulled before the caches are flushed, so reads after the flush reload the
        // new data; a flush done first could let a read cache old values again. If the pull
        // throws, no cache is flushed.
        principalSQLDAO.pullOutOfBandUpdates();
		flushCaches();
	}

	/**
	 * This clears only the admin and runtime caches for this identifier; daCache is left as it is.
	 */
	public void flushEntry(String identifier) {
		adminCache.flushEntry(identifier);
		runtimeCache.flushEntry(identifier);
	}
	
    /**
     * Deletes a Principal from the IMS.
     * 
     * @param identitySource the identity source holding the principal.
     * 
     * @param principalID the unique identifier to delete.
     * 
     * @throws InsufficientPrivilegeException if the caller is not authorised to carry out this operation.
     * 
     * @throws DataNotFoundException if no data exists in IMS for the given unique identifier
     * 
     * @throws InvalidArgumentException if an invalid unique identifier is passed.
     */
    public void delete(GUID identitySource, GUID principalID) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException {
        
        // Get the object from the specified identity source
        Principal principal = trustedLookup(identitySource, principalID);
        
        // Check whether the caller is authorised to carry out this operation.
        authzCheck(principal, "DELETE", AdminActionKey.DELETE_PRINCIPAL);

        // Delete it
        trustedDelete(identitySource, principalID);
	}

    /**
     * {@inheritDoc}
     */
    public void update(GUID identitySource, long version, GUID principalID, Modification[] modifications)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException  {

        update(identitySource, version, principalID, modifications, false);
	}
	
}
