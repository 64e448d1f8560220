package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Map;

/**
 * This interface is implemented by data access layer classes that provide access to the permanent
 * data store(s) for attribute objects.
 */
public interface AttributeDefinitionAccess {
	/**
	 * Add an Attribute and return it's unique identifier
	 */
	public GUID addAttribute(AttributeDefinition attr) throws UnexpectedDataStoreException, DuplicateDataException,
			InvalidArgumentException;

	/**
	 * Update an Attribute object
	 */
	public void updateAttribute(AttributeDefinition attr) throws DuplicateDataException, ConcurrentUpdateException,
			UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * Find an Attribute
	 */
	public AttributeDefinition lookupAttribute(GUID attributeGUID) throws DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * Delete Attribute definition object
	 */
	public void deleteAttribute(GUID attrGUID) throws DataNotFoundException, UnexpectedDataStoreException,
			ObjectInUseException;

	/**
	 * Get a list of all attribute definitions for an identity source
	 */
	public AttributeDefinition[] getAttributesForIdentitySource(GUID guid) throws UnexpectedDataStoreException;

	/**
	 * Get search results from all attribute definitions for an identity source
	 */
	public AttributeDefinition[] searchAttributes(GUID guid, Filter filter, String sortBy)
			throws InvalidArgumentException, UnexpectedDataStoreException;

	/**
	 * Get a list of all attribute definitions for a security domain
	 */
	public AttributeDefinition[] getAttributesForSecurityDomain(GUID guid) throws UnexpectedDataStoreException;

	/**
	 * Get a list of all core attributes
	 */
	public AttributeDefinition[] getCoreAttributes() throws UnexpectedDataStoreException;

	/**
	 * Get a list of all intrinsic identity source attributes
	 */
	public AttributeDefinition[] getIntrinsicAttributes(GUID guid) throws UnexpectedDataStoreException;

	/**
	 * Adds attribute definition mappings for an identity source.
	 */
	public void addIdentitySourceMappings(GUID guid, Map<GUID, String> arrayMap) throws DataNotFoundException,
			UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

	/**
	 * Add a single attribute definition to a mapping table.
	 */
	public void addIdentitySourceMapping(GUID attrGUID, GUID idSrcGUID, String schemaName)
			throws DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * Get a list of categories.
	 */
	public NameValuePair[] getCategories() throws UnexpectedDataStoreException;

	/**
	 * Update the mapping of an attribute definition for an identity source.
	 */
	public boolean updateIdentitySourceMapping(GUID attrGUID, GUID idSrcGUID, String schemaName)
			throws UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * Deletes the mapping between an identity source and a specified group of attributes
	 */
	public void deleteIdentitySourceMappings(GUID idSrcGUID, GUID[] attrGUID) throws DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * Deletes all attributes associated to an identity source when the identity source is deleted
	 */
	public void deleteMappingsForIdentitySource(GUID idSrcGUID) throws InvalidArgumentException,
			UnexpectedDataStoreException;

	/**
	 * Given an identity source, look up the attributes and schema name values
	 *
	 * @param entity to look up the table mapping for
	 *
	 * @return the attribute map
	 *
	 */
	public Map<GUID, String> getIdentitySourceMappings(GUID entity) throws UnexpectedDataStoreException;

	/**
	 * Given an AttributeDefinition of intrinsic type determine if it is defined as a physical
	 * attribute.
	 * 
	 * @param source the identity source the attribute belongs to
	 * @param objKey attribute type
	 * @param guid attribute GUID
	 * 
	 * @return true if the attribute is physical.
	 * 
	 */
	public boolean checkPhysicalAttribute(IdentitySource source, char objKey, String guid)
			throws UnexpectedDataStoreException;

	/**
	 * Gives the ID of the attribute category of the given name, or null if it is not defined.
	 */
	public String getCategoryID(String category) throws UnexpectedDataStoreException;
}
