package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * Provides access to token information in a persistent data storage.
 */
public interface TokenAccess extends DataObjectAccess<Token> 
{
    String BEAN_NAME = "TokenAccess";

    /**
     * Update the token in persistent storage.
     * @param obj The Token object.
     * @throws ConcurrentUpdateException if the row was modified since the last read.
     * @throws DataNotFoundException if the token is not found.
     * @throws DuplicateDataException if there is a token with the same serial number.
     * @throws InvalidArgumentException if the token is invalid.
     */
    void update(Token obj) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException;

    /**
     * Delete the token row from the persistent data storage.
     * @param obj The Token object.
     * @throws ObjectInUseException if the object is in use.
     */
    void delete(Token obj) throws ObjectInUseException;

    /**
     * Lookup a token based on the token guid.
     * @param tokenGuid
     * @return The Token object.
     * @throws DataNotFoundException thrown if not found.
     */
    Token lookup(GUID tokenGuid) throws DataNotFoundException;

    /**
     * Lookup a token based on the token serial number.
     * @param serialNumber
     * @return The Token object.
     * @throws DataNotFoundException thrown if not found.
     */
    Token lookupBySerialNumber(String serialNumber) throws DataNotFoundException;

    /**
     * Search for tokens using the given filter criteria limiting the number of matched token returned.
     * @param filter search criteria
     * @param limit limit on the number of entries returned.
     * @return a collection of tokens.
     */
    @Override
    Collection<Token> search(Filter filter, int limit);

    /**
     * Search for tokens using the given filter criteria limiting the number of matched token returned and returning
     * the tokens starting at the given offset.
     * @param filter search criteria
     * @param limit limit on the number of entries returned.
     * @param offset the offset to start retrieving the tokens.
     * @return a collection of tokens.
     */
    Collection<Token> search(Filter filter, int limit, int offset);

    /**
     * Count the number of tokens that matched the filter criteria.
     * @param filter
     * @return the number of tokens that matched the search.
     */
    @Override
    int count(Filter filter);

    /**
     * Search for tokens that match filter criteria and are assigned to the given user.
     * @param filter
     * @param userGuid
     * @param serialNumberOfException
     * @param limit
     * @return a collection of token.
     */
    Collection<Token> search(Filter filter, GUID userGuid, String serialNumberOfException,  int limit);

    /**
     * Search for tokens that match filter criteria and are assigned to the given user.
     * @param filter
     * @param userGuid
     * @param serialNumberOfException
     * @param limit
     * @param offset
     * @return a collection of token.
     */
    Collection<Token> search(
            Filter filter,
            GUID userGuid, 
            String serialNumberOfException,  
            int limit, 
            int offset);

    /**
     * Search for tokens that match filter criteria and are assigned to the given user
     * @param filter
     * @param userGuid
     * @param serialNumberOfException
     * @param limit
     * @param offset
     * @param sortRequested
     * @param sortDirection
     * @return a collection of token.
     */
   Collection<Token> search(
            Filter filter,
            GUID userGuid, 
            String serialNumberOfException,  
            int limit, 
            int offset, 
            String sortRequested, 
            String sortDirection);

    /**
     * Count the number of tokens for the filter that are assigned to the given user.
     * @param filter
     * @param userGuid
     * @param serialNumberOfException
     * @return the number of tokens.
     */
    int count(
            Filter filter,
            GUID userGuid, 
            String serialNumberOfException);

    /**
     * Search for tokens that are assigned to the given principalGuid.
     * @param principalGuid
     * @return a collection of tokens.
     */
    Collection<Token> searchByPrincipalId(GUID principalGuid);

   
    /**
     * Search for tokens that are assigned to the given principalGuid excluding MFA tokens assigned.
     * @param principalGuid
     * @return a collection of tokens.
     */
    Collection<Token> searchByPrincipalIdExcludeMFAToken(GUID principalGuid);

    /**
     * Finds an unassigned token from the collection of authenticators in the given order.
     * @param authenticatorList a collection of authenticator ids.
     * @return a token.
     * @throws InsufficientPrivilegeException if there is no unassigned token available.
     * @throws DataNotFoundException if no token is available.
     */
    Token getNextToken(Collection<GUID> authenticatorList) throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Finds number of unassigned soft token from the collection of authenticators in the given order.
     * @param authenticatorList a collection of authenticator ids.
     * @param numTokens
     * @param filter
     * @return a list of tokens.
     * @throws DataNotFoundException if no token is available.
     */
    Collection<Token> getAvailableSoftwareTokens(Collection<GUID> authenticatorList, int numTokens, Filter filter) throws DataNotFoundException; 
    
    /**
     * Moves all tokens assigned to the fromUserGuid to the toUserGuid.
     * @param fromUserGuid  the GUID of the user moving tokens from
     * @param toUserGuid the GUID of the user moving tokens to
     */
    void moveTokens(GUID fromUserGuid, GUID toUserGuid);

    /**
     * Return the token statistics of tokens in the collection of authenticators.
     * @param authenticatorList
     * @return array of list of objects containing token statistics
     */
    Collection<?>[] getTokenStatistics(Collection<GUID> authenticatorList);

    /**
     * Lookup a extension token based on the token serial number.
     * @param serialNumber
     * @return The Token object.
     * @throws DataNotFoundException thrown if not found.
     */
    Token lookupExtensionTknBySerialNumber(String serialNumber) throws DataNotFoundException;
}
