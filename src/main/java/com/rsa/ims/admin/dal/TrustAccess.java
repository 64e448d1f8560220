package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Trust;

import java.util.List;

/**
 * This API provides persistence services for trusts.
 */
public interface TrustAccess
{
  /**
   * Datastore method to add a trust relationship to the datastore.
   *
   * @param trust an object representing the trust relationship
   * @throws InvalidArgumentException Thrown when there is a mismatch between the number of trust instances
   *                                  and the trust domain IDs
   * @throws UnexpectedDataStoreException thrown when an error occurs in the datastore
   * @throws DuplicateDataException thrown when the domain trust already exists
   */
  GUID addTrust(Trust trust) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

  /**
   * Datastore method to update a trust relationship
   *
   * @param trust an object representing the trust relationship
   * @throws DuplicateDataException is thrown if the update created a duplicate entry in the datastore.
   * @throws ConcurrentUpdateException
   * @throws InvalidArgumentException
   * @throws UnexpectedDataStoreException
   * @throws DataNotFoundException is thrown if the object is not found in the datastore.
   */
  void updateTrust(Trust trust)
    throws ConcurrentUpdateException,DataNotFoundException,DuplicateDataException,UnexpectedDataStoreException,InvalidArgumentException;

  /**
   * Datastore method to retrieve a trust GUID by domain name.
   *
   * @param domainName the name of the domain
   * @throws DataNotFoundException
   * @throws UnexpectedDataStoreException
   * @return a trust GUID
   */
  GUID lookupByDomainName(String domainName)
    throws DataNotFoundException, UnexpectedDataStoreException;

  /**
   * Datastore method to retrieve a trust
   *
   * @param trustGuid the GUID of the trust
   * @throws UnexpectedDataStoreException
   * @return a trust
   * @throws DataNotFoundException is thrown if the object is not found in the datastore.
   */
  Trust lookupTrust(GUID trustGuid)
    throws DataNotFoundException,UnexpectedDataStoreException;

  /**
   * Datastore method to delete a trust
   *
   * @param trustGuid the GUID of the trust
   * @throws DataNotFoundException
   * @throws ConcurrentUpdateException
   * @throws UnexpectedDataStoreException
   */
  void deleteTrust(GUID trustGuid)
    throws DataNotFoundException,ConcurrentUpdateException,UnexpectedDataStoreException;

  /** Datastore method to search for a set of trusts.
   *
   * @param filter selection criteria
   * @param maxResults maximum number of results - values <= 0 will result in all rows being retrieved
   * @throws UnexpectedDataStoreException
   * @return a List of trust objects
   */
  List<Trust> searchTrust(Filter filter, int maxResults)
    throws UnexpectedDataStoreException;

  /**  Retrieve legacy trusts by IP address**/
  public abstract List<Trust> searchLegacyTrustsByIP(String trustIP, int firstResult, int maxResults)
      throws UnexpectedDataStoreException;

  /**
   * Datastore method to add a trust domain.
   *
   * @param trustDomain a trust domain
   * @throws UnexpectedDataStoreException
   * @throws DuplicateDataException
   * @throws InvalidArgumentException
   * @return returns the GUID assigned to the trust domain
   */
  GUID addTrustDomain(TrustDomain trustDomain)
    throws UnexpectedDataStoreException,DuplicateDataException,InvalidArgumentException;

  /**
   * Datastore method to update a trust domain
   *
   * @param trustDomain a trust domain
   * @throws ConcurrentUpdateException
   * @throws DataNotFoundException
   * @throws DuplicateDataException
   * @throws UnexpectedDataStoreException
   * @throws InvalidArgumentException
   */
  void updateTrustDomain(TrustDomain trustDomain)
    throws ConcurrentUpdateException,DataNotFoundException,DuplicateDataException,UnexpectedDataStoreException,InvalidArgumentException;

  /**
   * Datastore method to retrieve a trust domain
   *
   * @param trustDomainGuid
   * @throws DataNotFoundException
   * @throws UnexpectedDataStoreException
   * @return a trust domain
   */
  TrustDomain lookupTrustDomain(GUID trustDomainGuid)
    throws DataNotFoundException,UnexpectedDataStoreException;

  /**
   * Datastore method to delete a trust domain. This will fail if the
   * trust domain is referenced by a trust instance.
   *
   * @param trustDomainGuid
   * @throws DataNotFoundException
   * @throws ConcurrentUpdateException
   * @throws UnexpectedDataStoreException
   */
  void deleteTrustDomain(GUID trustDomainGuid)
    throws DataNotFoundException,ConcurrentUpdateException,UnexpectedDataStoreException;

  /**
   * Datastore method to add a trust instance
   *
   * @param trustInstance a trust instance
   * @throws UnexpectedDataStoreException
   * @throws DuplicateDataException
   * @throws InvalidArgumentException
   * @return a GUID assigned to the trust instance
   */
  GUID addTrustInstance(TrustInstance trustInstance)
    throws UnexpectedDataStoreException,DuplicateDataException,InvalidArgumentException;

  /**
   * Datastore method to update a trust instance
   *
   * @throws ConcurrentUpdateException
   * @throws DataNotFoundException
   * @throws DuplicateDataException
   * @throws UnexpectedDataStoreException
   * @throws InvalidArgumentException
   */
  void updateTrustInstance(TrustInstance trustInstance)
    throws ConcurrentUpdateException,DataNotFoundException,DuplicateDataException,UnexpectedDataStoreException,InvalidArgumentException;

  /**
   * Datastore method to retrieve a trust instance
   *
   * @param trustInstanceGuid the GUID of the trust instance
   * @throws DataNotFoundException
   * @throws UnexpectedDataStoreException
   * @return a TrustInstance
   */
  TrustInstance lookupTrustInstance(GUID trustInstanceGuid)
    throws DataNotFoundException,UnexpectedDataStoreException;

  /**
   * Datastore method to delete a trust instance
   *
   * @param trustInstanceGuid the GUID of the trust instance
   * @throws DataNotFoundException
   * @throws ConcurrentUpdateException
   * @throws UnexpectedDataStoreException
   */
  void deleteTrustInstance(GUID trustInstanceGuid)
    throws DataNotFoundException,ConcurrentUpdateException,UnexpectedDataStoreException;

  /**
   * Datastore method to delete all trust domains associated with a trust
   *
   * @param trustGuid the GUID of the trust
   * @throws UnexpectedDataStoreException
   */
  void deleteTrustDomainsByTrust(GUID trustGuid)
    throws UnexpectedDataStoreException;

  /**
   * Datastore method to delete all trust instances associated with a trust
   *
   * @param trustGuid the GUID of the trust
   * @throws UnexpectedDataStoreException
   */
  void deleteTrustInstancesByTrust(GUID trustGuid)
    throws UnexpectedDataStoreException;

  /**
   * Datastore method to retrieve all trust domains associated with a trust.
   *
   * @param trustGuid
   * @throws UnexpectedDataStoreException
   * @return a List of trust domain objects
   */
  List<TrustDomain> searchTrustDomainsByTrust(GUID trustGuid)
    throws UnexpectedDataStoreException;

  /**
   * Datastore method to retrieve all trust instances associated with a trust.
   *
   * @param trustGuid
   * @throws UnexpectedDataStoreException
   * @return a List of trust instance objects
   */
  List<TrustInstance> searchTrustInstancesByTrust(GUID trustGuid)
    throws UnexpectedDataStoreException;

  /**
   * Datastore method to retrieve all trust instances.
   *
   * @throws UnexpectedDataStoreException
   * @return a List of trust instance objects
   */
  List<TrustInstance> getTrustInstances()
    throws UnexpectedDataStoreException;

}
