package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.Map;

/**
 * Attribute Definition Administration is responsible for validating and processing the
 * data contained in an <code>AttributeDefinition</code> instance and
 * the persistence of such data to the data store.
 *<p/>
 *
 */
public interface AttributeDefinitionAdministration
{
    /**
     * Constant name for this administration bean.
     */
    public static final String BEAN_NAME = "AttributeDefinitionAdministration";

    /**
     * Adds the attribute to the data store if valid.     *
     * @param attribute the attribute to be added.
     * @param mappings mapping between the identity source and specific
     *        naming conventions used by each identity source.
     * @return a valid GUID when successfully added.
     * @throws InsufficientPrivilegeException if the current user account is
     *         not permitted to add this attribute due to access restrictions.
     * @throws DataNotFoundException if the objects specified in the
     *         <code>mappings</code> does not exist.
     * @throws InvalidArgumentException if attribute is not validated.
     * @throws DuplicateDataException if attribute is not unique.
     */
    GUID add(AttributeDefinition attribute, Map<GUID,String> mappings)
    throws InsufficientPrivilegeException, DataNotFoundException,
            DuplicateDataException, InvalidArgumentException,
            SystemException;

    /**
     * Updates the attribute.
     *
     * @param attributeDef the Attribute Definition to be changed.
     *
     * @throws DataNotFoundException if the supplied GUID does not exist.
     * @throws ConcurrentUpdateException if row version of the attribute to be updated
     *                                   is different than the row version in the data store.
     * @throws InsufficientPrivilegeException if the current Administrator does not have
     *         sufficient privileges to perform the operation.
     * @throws InvalidArgumentException if invalid column is supplied.
     */
    void update(AttributeDefinition attributeDef, Map<GUID,String> mappings)
    throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException,
           DataNotFoundException, ConcurrentUpdateException;

    /**
     * Deletes the specified attribute if it exists in the data store.
     *
     * @param guid the guid of the attribute to be removed.
     * @throws DataNotFoundException if the specified <code>guid</code> does not exist.
     * @throws InsufficientPrivilegeException if the current user account
     *         can't remove the attribute due to access restrictions.
     * @throws ObjectInUseException when attribute is being used by either
     *         administrators, authorization objects or groups.
     */
    void delete(GUID guid)
    throws InsufficientPrivilegeException, DataNotFoundException,
           InvalidArgumentException, ObjectInUseException;

    /**
     * Lookups up an <code>AttributeDefinition</code> instance.
     *
     * @param guid the guid of the <code>AttributeDefinition</code> object.
     * @return an instance of <code>AttributeDefinition</code> with data values
     * filled-in.
     * @throws DataNotFoundException if the specified <code>guid</code> does not exist.
     * @throws InsufficientPrivilegeException if the current user account
     *         can't read the attribute due to access restrictions.
     */
    AttributeDefinition lookup(GUID guid)
    throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Searches for <code>AttributeDefinition</code> object using
     * the supplied filter criteria.
     *
     * @param securityDomain the Security Domain reference to search the object.
     * @param filter the filter criteria.
     * @param sortAttributeName the attribute name to sort on.
     * @return an array containing the search result.
     * @throws InvalidArgumentException if supplied attribute names are invalid.
     * @throws InsufficientPrivilegeException if the current user account
     *         don't have the required privilege to perform the operation.
     */
    AttributeDefinition[] search(GUID securityDomain, Filter filter, String sortAttributeName)
    throws InvalidArgumentException, InsufficientPrivilegeException;


    /**
     * Searches for <code>AttributeDefinition</code> object using
     * the supplied filter criteria.  The search is scoped to attributes
     * that belong to the specified identity source.
     *
     * @param securityDomain the Security Domain reference to search the object.
     * @param identitySource the <b>GUID</b> of the Identity Source.
     * @param filter the filter criteria.
     * @param sortAttributeName the attribute name to sort on.
     * @return an array containing the search result.
     * @throws InvalidArgumentException if supplied attribute names are invalid.
     * @throws InsufficientPrivilegeException if the current user account
     *         don't have the required privilege to perform the operation.
     */
    AttributeDefinition[] search(GUID securityDomain, GUID identitySource, Filter filter, String sortAttributeName)
    throws InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Retrieves the <code>AttributeDefinition</code> object using the
     * specified <code>guid</code>.
     *
     * @param guid the identifier of the Attribute Definition.
     * @return an instance of <code>AttributeDefinition</code>.
     * @throws DataNotFoundException if attribute does not exist.
     */
    AttributeDefinition trustedLookup(GUID guid)
    throws DataNotFoundException;

	/**
	 * Trusted lookup narrowed by data type and security domain. It takes both as strings, unlike
	 * the GUID-typed overload above.
	 */
	AttributeDefinition trustedLookup(GUID guid, String dataType, String securityDomainGuid)
	throws DataNotFoundException;

    /**
     * Retrieves a list of <code>AttributeDefinition</code> objects with the specified
     * Identity Source GUID.
     *
     * @param identitySourceGuid the identifier of the Identity Source.
     * @param includeReadOnly indicates if read-only attributes should be
     *        included as part of results.
     * @return a list of <code>AttributeDefinition</code> objects of
     * the specified Identity Source if it exists.
     * @throws DataNotFoundException if there is data store related issues.
     */
    AttributeDefinition[] getAttributesForIdentitySource(GUID identitySourceGuid, String securityDomain, boolean includeReadOnly, boolean buildIntrinsic)
    throws DataNotFoundException;


    /**
     * Retrieves an array of <code>AttributeDefinition</code> objects with the specified
     * Identity Source GUID.  No privilege checks are performed.
     * <p/>
     * @param identitySourceGuid the identifier of the Identity Source.
     * @param securityDomain
     * @param includeReadOnly indicates if read-only attributes should be
     *        included as part of results.
     * @return an array of <code>AttributeDefinition</code> objects of
     * the specified Identity Source if it exists.
     */
    AttributeDefinition[] trustedGetAttributesForIdentitySource(GUID identitySourceGuid, String securityDomain,  boolean includeReadOnly);


     /**
     * Retrieves an array of <code>AttributeDefinition</code> objects with the specified
     * Identity Source GUID.  No privilege checks are performed.
     * <p/>
     * @param identitySourceGuid the identifier of the Identity Source.
     * @param securityDomain
     * @param includeReadOnly indicates if read-only attributes should be
     *        included as part of results.
     * @param includeIntrinsic indicates if intrinsic attributes should be included.
     * @return an array of <code>AttributeDefinition</code> objects of
     * the specified Identity Source if it exists.
     */
    AttributeDefinition[] trustedGetAttributesForIdentitySource(
            GUID identitySourceGuid,
            String securityDomain,
            boolean includeReadOnly,
            boolean includeIntrinsic);




    /**
     * Retrieves a <code>Map</code> of <code>AttributeDefinition</code>
     * objects with the specified Identity Source GUID.  No privilege
     * checks are performed.
     * <p/>
     * @param identitySourceGuid the identifier of the Identity Source.
     * @param securityDomain
     * @param includeReadOnly indicates if read-only attributes should be
     *        included as part of results.
     * @param includeIntrinsic indicates if intrinsic attributes should be included.
     * @return a <code>Map</code> of <code>AttributeDefinition</code> objects of
     * the specified Identity Source if it exists.
     */
    public Map<String, AttributeDefinition> trustedGetAttributesForIdentitySourceAsDict(
            GUID identitySourceGuid,
            String securityDomain,
            boolean includeReadOnly,
            boolean includeIntrinsic);



    /**
     * Retrieves an array of <code>AttributeDefinition</code> objects with the specified
     * Security Domain GUID.
     *
     * @param securityDomain the GUID of the security domain.
     * @param buildIntrinsic indicates if intrinsic attribute values are to be added.
     * @return an array of <code>AttributeDefinition</code> objects of
     * the specified Security Domain.
     */
    AttributeDefinition[] getAttributesForSecurityDomain(GUID securityDomain, boolean buildIntrinsic);

    /**
     * Retrieves an array of intrinsic <code>AttributeDefinition</code> objects for the specified
     * Security Domain GUID.
     * The user is not required to have read access to the attribute definition and
     * should be used for internal purposes only.
     *
     * @param securityDomain the GUID of the security domain.
     * @return an array of <code>AttributeDefinition</code> objects of
     * the specified Security Domain.
     */
    AttributeDefinition[] trustedGetIntrinsicAttributes(GUID securityDomain);

    /**
    * Retrieves an array of <code>AttributeDefinition</code> objects with the specified
    * Security Domain GUID.
    * The user is not required to have read access to the attribute definition and
    * should be used for internal purposes only.
    *
    * @return an array of <code>AttributeDefinition</code> objects of
    * the specified Security Domain.
    */
    AttributeDefinition[] trustedGetAttributesForSecurityDomain(GUID securityDomain, boolean includeReadOnly);

    /**
     * Retrieves an array of System Attribute objects.
     *
     * @return an array of system attribute definitions.
     */
    AttributeDefinition[] trustedGetSystemAttributes();

    /**
     * Retrieves an array of Core Attribute objects.
     * @return an array of core attribute definitions.
     */
    AttributeDefinition[] trustedGetCoreAttributes();
    /**
     * Adds an identity source specific mapping for the supplied attribute.
     *
     * @param attribute the attribute.
     * @param guid refers to the identity source where the name is specific to.
     * @param customName the mapped name of the attribute for the specified
     *        identity source.
     * @throws DataNotFoundException if either attribute or identity source
     * specified does not exist.
     * @throws InsufficientPrivilegeException if the current user does
     * not have the required privileges to add new mappings.
     * @throws InvalidArgumentException if <code>customName</code> is
     * that is already mapped within the same identity source.
     */
    void addMapping(GUID attribute, GUID guid, String customName)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * Returns the name an attribute is mapped to for a specific
     * identity source.
     *
     * @param attribute the attribute.
     * @param identitySource refers to the identity source where the name is specific to.
     * @return the mapped name of an attribute for the specified identity source.
     *
     * @throws DataNotFoundException if identity source specified does not exist.
     * @throws InsufficientPrivilegeException if the current user account
     *         can't read the mapping.
     */
    String lookupMapping(GUID attribute, GUID identitySource)
    throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Returns the name an attribute is mapped to for a specific
     * identity source. No privilege checks are performed.
     *
     * @param attribute the attribute.
     * @param identitySource refers to the identity source where the name is specific to.
     * @return the mapped name of an attribute for the specified identity source.
     *
     * @throws DataNotFoundException if identity source specified does not exist.
     */
    String trustedLookupMapping(GUID attribute, GUID identitySource)
    throws DataNotFoundException;

    /**
     * Returns all identity source names an attribute is mapped to.
     *
     * @param guid the attribute that will be queried for all mappings.
     * @return a map object containing all the mapping.
     *
     * @throws DataNotFoundException if the attribute specified does not exist.
     * @throws InsufficientPrivilegeException if the does not have the
     * required privileges to perform the operation.
     */
    Map<GUID,String> getMappings(GUID guid)
    throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Returns all identity source names an attribute is mapped to.
     * No privilege checks are performed.
     *
     * @param attribute the attribute that will be queried for all mappings.
     *
     * @return a map object containing all the mapping.
     */
    Map<GUID,String> trustedGetMappings(GUID attribute)
    throws DataNotFoundException;

    /**
     * Returns all attributes mapped to an identity source with the specified guid.
     * No privilege checks are performed.
     *
     * @param identitySourceGuid the identity source guid that will be queried for all mappings.
     * @param identitySourceKey the identity source key that will be queried for all mappings.
     *
     * @return a map object containing all the mapping.
     */
    Map<String, String> trustedGetMappingsForIdentitySource(GUID identitySourceGuid, String identitySourceKey)
    throws DataNotFoundException;


    /**
     * Removes the specified mapping from the data store.
     *
     * @param attribute the attribute.
     * @param guid is the mapped identity source to be removed.
     *
     * @throws InsufficientPrivilegeException if the does not have the
     * required privileges to perform the operation.
     * @throws DataNotFoundException if identity source specified does not exist.
     * @throws InvalidArgumentException if the mapping cannot be removed.
     */
    void deleteMapping(GUID attribute, GUID guid)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;


    /**
     * Cleans up all cached, initialized data, and returns to a fresh state.
     */
    void flushCaches();

    /**
     * Returns name-value pairs and may throw UnexpectedDataStoreException.
     */
    NameValuePair[] getCategories() throws UnexpectedDataStoreException;

}
