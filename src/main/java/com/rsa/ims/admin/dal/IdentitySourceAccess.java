package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.IdentitySourcePreference;
import com.rsa.ims.ldap.DN;

import java.util.Collection;
import java.util.Date;
import java.util.List;

// Interface for accessing data regarding identity sources
public interface IdentitySourceAccess
{
	/**
	 * Returns the GUID assigned to the stored source; a clash with an existing source surfaces as
	 * DuplicateDataException.
	 */
	public GUID add(IdentitySource identitySource) throws DuplicateDataException, UnexpectedDataStoreException,InvalidArgumentException;

	/**
	 * Fails with ObjectInUseException while other data still refers to the source, so callers must
	 * detach references first.
	 */
	public void delete(GUID guid) throws DataNotFoundException, UnexpectedDataStoreException, ObjectInUseException;

	/**
	 * ConcurrentUpdateException signals the stored copy changed since this object was read;
	 * re-read before retrying.
	 */
	public void update(IdentitySource identitySource) throws DuplicateDataException, UnexpectedDataStoreException
	, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;

	/**
	 * Never returns null for a missing GUID; absence is reported as DataNotFoundException.
	 */
	public IdentitySource lookup(GUID guid) throws DataNotFoundException, UnexpectedDataStoreException;
	
	public IdentitySource[] getIdentitySources() throws UnexpectedDataStoreException;

    /**
     * Restricts the result to sources associated with the given security domain.
     */
    public IdentitySource[] getIdentitySourcesForSecurityDomain(GUID securityDomainGuid) throws UnexpectedDataStoreException;
	
	/**
	 * Reports usage without declaring data store failures, unlike the lookup methods above.
	 */
	public boolean isRuntimeIdentitySourceInUse(GUID identitySourceGuid);

	/**
	 * Returns GUIDs of administrative sources linked to the given source.
	 */
	public Collection<GUID> getAllLinkedAdministrativeIdentitySources(GUID identitySourceGuid);
	
	/**
	 * The returned GUID identifies the internal source, which callers can compare against to treat
	 * it specially.
	 */
	public GUID getInternalIdentitySourceGuid();
	/** update security domain mappings
	 */
	public void  updateSecurityDomainMappings(GUID targetSourceGuid, SecDomainMappingDTO[] mapping, String updatedBy, Date updatedOn) throws UnexpectedDataStoreException, InvalidArgumentException;
    /** update basedn security domain mapping
     */
    public void  updateBaseDnMapping(GUID idSourceGuid, SecDomainMappingDTO baseDNMapping, String updatedBy, Date updatedOn);
    /**
     * get the mapping for a given Identity Source and a given DN.
     */
    public SecDomainMappingDTO getMappedSecurityDomain(IdentitySource idSource, DN dn) throws UnexpectedDataStoreException, InvalidArgumentException;
    /**
     * get All mappings for an identity Source
     */
    public List<SecDomainMappingDTO> getSecurityDomainMappings(GUID idSourceGuid);
    /**
     * lookup identity source by domain accross all security domains.
     */
    GUID lookupByDomain(String domainName) throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException;

	/*This method says whether the combination of domain and domain alias is unique.
	 * Note if the domain alias is null or empty string then it will check if only domain name is already in use
	 * Input parameters 
	 * 1- domain - for checking mandatory n its uniqueness
	 * 2 - domain alias for checking uniqueness
	 * 3- identity source guid is required for checking uniqueness if domain is null or empty
	 * 
	 *  Return true if combination of domain and alias is already in use otherwise false.
	 */
	public abstract boolean isDomainAndAliasInUse(String domain, String domainAlias, GUID identitySourceGuid) throws InvalidArgumentException, UnexpectedDataStoreException ;
	/**
	 * search identity sources matching the given filter.
	 */
	Collection<IdentitySource> search(Filter filter) throws UnexpectedDataStoreException;
	/**
	 * null out any references to this runtime identity source guid.
	 *
	 * @param obsoltedIdentitySource
	 */
	public IdentitySource[] removeRuntimeSourceReferences(IdentitySource obsoltedIdentitySource) throws UnexpectedDataStoreException, ConcurrentUpdateException;
	/**
	 * Get the identity source preferences.
	 * @see #updateIdentitySourcePreferences
	 */
	public IdentitySourcePreference getIdentitySourcePreferences() throws UnexpectedDataStoreException;
	/**
	 * update the identitiy source preferences
	 * @see #getIdentitySourcePreferences()
	 * @param pref The pref object containing the attributes that need to be updated
	 */
	public void updateIdentitySourcePreferences(IdentitySourcePreference pref) throws UnexpectedDataStoreException, ConcurrentUpdateException;

}
