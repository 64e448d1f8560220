package com.rsa.authmgr.internal.admin.smsmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;

import java.util.Collection;
import java.util.Date;

/**
 * Provides data access for {@link SMSAuthenticator}s.
 *
 */
public interface SMSAuthenticatorAccess extends DataObjectAccess<SMSAuthenticator> {
    /**
     * Bean name used to look up this data access object; it must match the registration.
     */
    public static final String BEAN_NAME = "SMSAuthenticatorAccess";

    /**
     * Updates an existing {@link SMSAuthenticator}.
     * 
     * @param smsAuth
     *            the {@link SMSAuthenticator} to update
     * @throws com.rsa.common.ConcurrentUpdateException if the specified authenticator is the wrong version
     * @throws com.rsa.common.DataNotFoundException if an {@link SMSAuthenticator} with the specified
     *             {@link com.rsa.common.GUID} cannot be found
     * @throws com.rsa.common.DuplicateDataException
     * @throws com.rsa.common.InvalidArgumentException
     */
    void update(SMSAuthenticator smsAuth) throws ConcurrentUpdateException, DataNotFoundException,
            DuplicateDataException, InvalidArgumentException;

    /**
     * Deletes an existing {@link SMSAuthenticator}.
     * 
     * @param smsAuth
     *            the {@link SMSAuthenticator} to delete
     * @throws ObjectInUseException
     */
    void delete(SMSAuthenticator smsAuth) throws ObjectInUseException;

    /**
     * Retrieves an {@link SMSAuthenticator} by its {@link com.rsa.common.GUID}.
     * 
     * @param guid
     *            the {@link com.rsa.common.GUID} of the {@link SMSAuthenticator} to return
     * 
     * @return the {@link SMSAuthenticator}.
     * @throws DataNotFoundException
     *             if no {@link SMSAuthenticator} can be found with the specified
     *             {@link com.rsa.common.GUID}.
     */
    SMSAuthenticator lookup(GUID guid) throws DataNotFoundException;

    /**
     * Retrieves an {@link SMSAuthenticator} by the {@link com.rsa.common.GUID} of its
     * principal.
     * 
     * @param loginUserGuid
     *            the {@link com.rsa.common.GUID} of the principal of the
     *            {@link SMSAuthenticator} to return
     * 
     * @return the {@link SMSAuthenticator}.
     * 
     * @throws DataNotFoundException
     *             if no {@link SMSAuthenticator} can be found with a
     *             principal that has the specified {@link com.rsa.common.GUID}.
     */
    SMSAuthenticator lookupByPrincipalId(GUID loginUserGuid) throws DataNotFoundException;

    /**
     * Returns at most maxSize authenticators matching the filter, searching across all identity
     * sources.
     */
    @Override
    Collection<SMSAuthenticator> search(Filter filter, int maxSize);

    /**
     * Same as the two-argument search, with a search timeout added.
     */
    Collection<SMSAuthenticator> search(Filter filter, int maxSize, int timeout);

    /**
     * Searches for {@link SMSAuthenticator}s.
     * 
     * @param filter
     *            the search {@link Filter}
     * @param identitySourceId
     *            the {@link com.rsa.common.GUID} of the {@link com.rsa.ims.admin.data.IdentitySource} to search for matching
     *            {@link SMSAuthenticator}s
     * @param begin
     *            the starting letter of the alpha range defining the subsection
     *            of search results to return
     * @param maxSize
     *            the maximum number of {@link SMSAuthenticator}s to return
     * 
     * @return a {@link Collection} of {@link SMSAuthenticator}s.
     */
    Collection<SMSAuthenticator> search(Filter filter, GUID identitySourceId, String begin, int maxSize);

    /**
     * Searches for {@link SMSAuthenticator}s.
     * 
     * @param filter
     *            the search {@link Filter}
     * @param identitySourceId
     *            the {@link com.rsa.common.GUID} of the {@link com.rsa.ims.admin.data.IdentitySource} to search for matching
     *            {@link SMSAuthenticator}s
     * @param begin
     *            the starting letter of the alpha range defining the subsection
     *            of search results to return
     * @param maxSize
     *            the maximum number of {@link SMSAuthenticator}s to return
     * @param timeout
     *            the search timeout for the search
     * 
     * @return a {@link Collection} of {@link SMSAuthenticator}s.
     */
    Collection<SMSAuthenticator> search(Filter filter, GUID identitySourceId, String begin, int maxSize, int timeout);

    /**
     * Searches for SMS Authenticators that have an expiration date before the
     * specified date.
     * 
     * @param date
     *            the {@link Date} used to determine expired {@link SMSAuthenticator}s
     * 
     * @return a {@link Collection} of {@link SMSAuthenticator}s that have an
     *         expiration date before the specified {@link Date}.
     */
    Collection<SMSAuthenticator> searchExpiredAuthenticators(Date date);
}
