package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.PrincipalMoveRequestData;

/**
 * Detects principals that have moved between identity sources and updates the tracking data for
 * them.
 */
public interface PrincipalMoveAcrossISTracker {

    /**
     * Registration name of this bean. Lookups by the old string fail if it is changed.
     */
    public static final String BEAN_NAME = "PrincipalMoveAcrossISTracker";

    /**
     * Will detect and handle user movement across identity sources
     * @param userId - The user to be tracked
     * @param rehomeToCurrentContext If true then the UID and reference count changes apply to the contexts's identity source
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     */
    public void trackPrincipalMovesAcrossIS(GUID userId, boolean rehomeToCurrentContext)
            throws UnexpectedDataStoreException,
		    InvalidArgumentException,
		    DataNotFoundException,
		    InsufficientPrivilegeException;

    /**
     *  The cross IS tracker is called within the context of an identity sync process to ensure that any
     *  users who might need to be moved across identity sources w/in the same realm are accounted for.
     *  Also provides a force flag to force ignore the last crossIS sync flag & force sync all principals of the domain
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public void trackPrincipalMovesAcrossIS(PrincipalMoveRequestData requestData)
	    throws UnexpectedDataStoreException,
		    InvalidArgumentException,
		    DataNotFoundException;

    /**
     * Removes the cached failed cross identity source search entry for userId, so that user is
     * searched again on the next tracking pass.
     */
    public void flushFailedCrossISSearchUserCacheEntry(GUID userId);
}
