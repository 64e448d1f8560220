package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;

import java.util.Collection;

/**
 * An interface for the security domain data access objects.
 */
public interface SecurityDomainAccess
{
    /**
     * Find a security domain using its id.
     * @param id of the security domain.
     */
    SecurityDomain lookup(final GUID id)
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Get a GUID collection of the Identity Sources for a particular security domain.
     * @param securityDomainId  Id of the security domain.
     * @return the collection  GUID collection of IdentitySources corresponding to the security domain.
     * @throws UnexpectedDataStoreException if the database get a exception
     */
    Collection<GUID> getIdentitySources(final GUID securityDomainId) throws UnexpectedDataStoreException;

    /**
     * Get the relation information of a particular security domain.
     * @param securityDomainId Id of the security domain
     * @return the corresponding relation guid to the security domain
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     */
    GUID getSecurityDomainIdentitySrcRelation(final GUID securityDomainId) throws DataNotFoundException, UnexpectedDataStoreException;
   
    /**
     * Get the security domain guid of the root ancestor of this security domain.
     * 
     * @param id  Id of the security domain
     * @return    Returns GUID of the root ancestor of this security domain.
     * @throws    DataNotFoundException thrown if the subject security domain does not exist.
     */
    GUID getSecurityDomainRootId(final GUID id) throws DataNotFoundException;

    /**
     * 
     * @param ownerId   The GUID of the parent of the new SD.
     * @param sd         The new Security Domain object
     * @return          The new GUID of the new SD.
     */
    GUID add(final GUID ownerId, final SecurityDomain sd)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

    /**
     * 
     * @param id of the security domain to delete
     * @return a collection of directly related identity sources 
     */
    Collection delete(final GUID id)
        throws UnexpectedDataStoreException, ObjectInUseException;
    
    /**
     * 
     * @param id of the top level security domain to delete
     * @return a collection of directly related identity sources 
     */
    Collection deleteTopLevelSecurityDomain(final GUID id)
        throws UnexpectedDataStoreException, ObjectInUseException;
    
    /**
     * Search for security domain instances in a certain owner security domain
     * using the specified attribute name.
     * @param filter  Queries the security domain according to the filter.
     *              The filter.getField() should be one of attribute or column names
     *              supported in the VENDOR_ATTRIBUTE table or the Security Domain table.
     * @param ownerId   The owner security domain id.
     * @param attributeName filter.getField() is meaningless unless a valid attribute name passes in.
     * @return          The collection of security domain instances.
     */
    Collection searchSecurityDomain(final Filter filter, final GUID ownerId, final String attributeName)
    throws UnexpectedDataStoreException;
    

    /**
     * Query for top level security domains that <b>do not</b> have a parent.  That
     * is, all returned SecurityDomain instances will have a null or por ownerId.
     * 
     * @param filter  queries the security domain accord to the filter.
     * @return        The collection of security domain instances that have null or por ownerId. 
     * @throws UnexpectedDataStoreException if a database error occurs.
     */
    Collection searchTopLevelSecurityDomain(final Filter filter)
        throws UnexpectedDataStoreException;

    /**
     * Update all of the attributes of a Security Domain.
     * @param sd   The Security Domain object to be updated.
     */
    void update(final SecurityDomain sd)
    throws ConcurrentUpdateException, DataNotFoundException,
           UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

    /**
     * Add  relations for a security domain.
     * @param securityDomainGuid  The Id of the security domain to link with the identity sources.
     * @param identitySourceIds The array of identity sources guids to add to the security domain.
     */
    void linkIdentitySources(final GUID securityDomainGuid, final GUID[] identitySourceIds)
        throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

    /**
     * Delete the relations for a security domain.
     * @param securityDomainId  Id of the security domain to unlink identity sources from.
     * @param identitySourceIds   The array of identity source guids to remove from the security domain.
     */
    void unlinkIdentitySources(final GUID securityDomainId, final GUID[] identitySourceIds)
        throws UnexpectedDataStoreException, InvalidArgumentException;

    /**
       Get a collection of all of the relations from a top level security domain tree.
     */
    Collection getTopLevelSecurityDomainRelations(final GUID securityDomainGuid)
        throws UnexpectedDataStoreException;
    
    /**
     * Get a collection of all of the relations from a security domain.
     */
    Collection<GUID> getRelations(final GUID securityDomainId)
    throws UnexpectedDataStoreException;
    
    /**
     * Looks up a security domain's name by its id. Throws DataNotFoundException when the id is
     * unknown.
     */
    String getSecurityDomainName(final GUID securityDomainId)
        throws UnexpectedDataStoreException, DataNotFoundException;
}
