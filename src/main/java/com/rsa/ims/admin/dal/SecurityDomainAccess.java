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
import com.rsa.ims.admin.SecurityDomainRelation;

import java.util.Collection;

/**
 * Security Domain Access Object This interface provides methods to access the security domain
 *
 */
public interface SecurityDomainAccess {
	/**
	 * Looks up the Security Domain from the data store with the given guid
	 *
	 * @param guid guid of the Security Domain
	 * @return the retrieved SecurityDomain object
	 * @throws DataNotFoundException Thrown if the Security Domain does not exist in the data store.
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 */
	public SecurityDomain lookup(GUID guid) throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Returns a collection of Identity Source GUIDs for a given Security Domain GUID
	 *
	 * @param securityDomainGuid Security Domain from which to find the linked Identity Source GUIDs
	 * @return Collection of Identity Source GUIDs
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 */
	public Collection<GUID> getIdentitySources(GUID securityDomainGuid) throws UnexpectedDataStoreException;

	/**
	 * Returns identitySrcId of the parent  for the given Security Domain.
	 *
	 * @param guid Security Domain Guid
	 * @return  identitySrcId of the parent identity source
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 */
	public GUID getSecurityDomainIdentitySrcRelation(GUID guid) throws DataNotFoundException,UnexpectedDataStoreException;

	/**
	 * Returns the root security domain guid for the given Security Domain.
	 *
	 * @param guid
	 *            Security Domain Guid
	 * @return the root security domain guid of the hierarchy of the given guid
	 * @throws DataNotFoundException
	 *                 thrown if the root security domai is not foumd
	 */
	public GUID getSecurityDomainRootId(GUID guid) throws DataNotFoundException;

	 /**
	 * Add a new Security Domain to the data store.
	 *
	 * @param parentGuid Parent GUID of the provided Security Domain (if null, then the Security Domain will be added as a new Top-Level Domain)
	 * @param securityDomain Security Domain object to create in the data store
	 * @return GUID of the newly inserted Security Domain
	 * @throws DuplicateDataException Thrown if the security Domain object is not unique by name in the data store.
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 * @throws InvalidArgumentException Thrown when invalid argument provided for security domain
	 */
	public GUID add(GUID parentGuid, SecurityDomain securityDomain) throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * Delete the Security Domain with all it's children.
	 *
	 * @param guid Security Domain guid to be deleted
	 * @return List of Security Domain GUIDs that were actually deleted
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 * @throws ObjectInUseException Thrown when the Security Domain is linked to an Identity Source yet to be unlinked
	 */
	public Collection<GUID> delete(GUID guid) throws UnexpectedDataStoreException, ObjectInUseException;

	 /**
	 * Delete only the Top Level Security Domain Mapping from the Data Store
	 *
	 * @param guid Security Domain guid to be deleted
	 * @return List of Security Domain GUIDs that were actually deleted
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 */
	public Collection<GUID> deleteTopLevelSecurityDomain(GUID guid) throws UnexpectedDataStoreException, ObjectInUseException;

	/**
	 * Returns all the Security Domains from the data store matching the provided criteria.
	 * If a filter is provided, this method will return a list of Security Domain subdomains (that match that filter) that
	 * are children of the parent Security Domain (Security Domain GUID).
	 *
	 * If only a criterion is provided without the Security Domain GUID, then all the Security Domains in the tree (matching
	 * the filter) will be returned.
	 *
	 * Basic Filters are only supported currently.
	 *
	 * @param criteria Criteria to use for the Security Domain query (valid filter objects are: BasicFilter)
	 * @param guid Parent Security Domain guid
	 * @param attribute Sort attribute
	 * @return List of all the matched security domains
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 */
	public Collection<SecurityDomain> searchSecurityDomain(Filter criteria, GUID guid, String attribute) throws UnexpectedDataStoreException;

	/**
	 * Returns all the top level Security Domains from the data store matching the provided filter criteria
	 *
	 * @param criteria Filter criteria
	 * @return List of top level Security Domains
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs
	 */
	public Collection<SecurityDomain> searchTopLevelSecurityDomain(Filter criteria) throws UnexpectedDataStoreException;

	/**
	 * Update the given Security Domain in the data store.
	 * Currently, only the name and properties could be updated.
	 *
	 * @param securityDomain Search Domain object to be updated
	 * @throws ConcurrentUpdateException Thrown if the Security Domain was modified by another client before it was persisted.
	 * @throws DataNotFoundException Thrown if the Security Domain does not exist.
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 * @throws DuplicateDataException Thrown if the attribute kind is not unique for that realm.
	 * @throws InvalidArgumentException
	 */
	public void update(SecurityDomain securityDomain) throws ConcurrentUpdateException, DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

	/**
	 * Links each Identity Source (identified by it's GUID) to the Security Domain
	 *
	 * @param securityDomainGuid Security Domain
	 * @param identitySources Identity Source GUID to link to the Realm
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs
	 * @throws DuplicateDataException Thrown if any of the Identity Source Objects are already present in the data store.
	 * @throws InvalidArgumentException Thrown if one of the specified Identity Source GUIDs is invalid.
	 */
	public void linkIdentitySources(GUID securityDomainGuid, GUID[] identitySources) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

	/**
	 * Unlink Identity Source from the Security Domain.
	 *
	 * @param securityDomainGuid Security Domain
	 * @param identitySources Identity Source GUID to unlink to the Security Domain
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs
	 * @throws InvalidArgumentException Thrown is one of the guids is not correct.
	 */
	public void unlinkIdentitySources(GUID securityDomainGuid, GUID[] identitySources) throws UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * Retrieve all relationships of the specified IdentitySource to the toplevel Security Domains.
	 *
	 * @param identitySourceGuid IdentitySource GUID
	 * @return the relations to the top level Security Domains
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs
	 */
	public Collection<SecurityDomainRelation> getTopLevelSecurityDomainRelations(GUID identitySourceGuid) throws UnexpectedDataStoreException;

	/**
	 * Get Relations Of an Identity Source
	 *
	 * @param identitySourceGuid Identity source guid
	 * @return List of SecurityDomain Guids
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs
	 */
	public Collection<GUID> getRelations(GUID identitySourceGuid) throws UnexpectedDataStoreException;

	/**
	 * Get the name of the Security Domain which has this guid.
	 * 
	 * @param guid - GUID of the Security Domain.
	 * 
	 * @return - The name of the security domain.
	 */
	public String getSecurityDomainName(GUID guid) throws UnexpectedDataStoreException, DataNotFoundException;
}
