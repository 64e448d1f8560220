/*
 * Defines the store operations for attribute definitions. A definition can be created, changed,
 * read and removed by GUID, and definitions can be listed by identity source, by security domain,
 * as core or intrinsic attributes, or through a search. The mapping strings that tie one attribute
 * to each identity source are kept separately, keyed first by the attribute GUID that addAttribute
 * returns and then by identity source GUIDs.
 */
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

import java.util.Map;

public interface AttributeDefinitionAccess
{

    /**
     * @param p_attribute
     * @return The id of the added AttributeDefinition.
     * @throws UnexpectedDataStoreException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    GUID addAttribute(
		    AttributeDefinition p_attribute)
	    throws
			UnexpectedDataStoreException,
		    DuplicateDataException,
		    InvalidArgumentException;


    /**
     * Declares ConcurrentUpdateException, which lookupAttribute and deleteAttribute do not.
     */
    void updateAttribute(
		    AttributeDefinition p_attribute)
	    throws
			DuplicateDataException,
		    ConcurrentUpdateException,
		    UnexpectedDataStoreException,
		    InvalidArgumentException;


    AttributeDefinition lookupAttribute(
		    GUID p_attributeId)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;


    /**
     * @param p_id AttributeDefinition id to be deleted
     * @throws DataNotFoundException         AttributeDefinition id is invalid
     * @throws UnexpectedDataStoreException
     */
    void deleteAttribute(
		    GUID p_id)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException,
			ObjectInUseException;


    AttributeDefinition[] getAttributesForIdentitySource(
		    GUID p_identitySourceId)
	    throws
		    UnexpectedDataStoreException;


    /**
     * Takes an id, a Filter and a category together, and is the only read method here that
     * declares InvalidArgumentException.
     */
    AttributeDefinition[] searchAttributes(
            GUID p_id,
            Filter p_filter,
            String p_category)
            throws
            InvalidArgumentException,
            UnexpectedDataStoreException;


    AttributeDefinition[] getAttributesForSecurityDomain(
		    GUID p_securityDomainId)
	    throws
		    UnexpectedDataStoreException;


    /**
     * @return all the available CORE Attributes that are in the database.
     * @throws UnexpectedDataStoreException
     */
    AttributeDefinition[] getCoreAttributes()
	    throws
		    UnexpectedDataStoreException;


    /**
     * @param p_identitySourceId
     * @return all the available Runtime CORE Attributes that are in the database.
     * @throws UnexpectedDataStoreException
     */
    AttributeDefinition[] getIntrinsicAttributes(
		    GUID p_identitySourceId)
	    throws
		    UnexpectedDataStoreException;


    /**
     * Adds several mappings in one call, keyed by identity source GUID with the mapping string as
     * the value; getIdentitySourceMappings returns a map of the same shape.
     */
    void addIdentitySourceMappings(
            GUID p_attributeId,
            Map<GUID, String> p_mappings)
            throws
            DataNotFoundException,
            UnexpectedDataStoreException,
            DuplicateDataException,
            InvalidArgumentException;

    /**
     * Takes no argument, so the category list does not depend on any identity source or domain.
     */
    NameValuePair[] getCategories()
            throws
            UnexpectedDataStoreException;

    /**
     * Changes the single mapping for one attribute and identity source pair, unlike the map-based
     * add. It reports its outcome as a boolean and declares no DataNotFoundException.
     */
    boolean updateIdentitySourceMapping(
            GUID p_attributeId,
            GUID p_identitySourceId,
            String p_mapping)
            throws
            UnexpectedDataStoreException,
            InvalidArgumentException;

    /**
     * Removes the mappings of one attribute for several identity sources at once, named by an
     * array of their GUIDs.
     */
    void deleteIdentitySourceMappings(
            GUID p_attributeId,
            GUID[] p_identitySourceId)
            throws
            DataNotFoundException,
            UnexpectedDataStoreException;

    /**
     * Returns the mapping strings for one attribute, keyed by identity source GUID.
     */
    Map<GUID,String> getIdentitySourceMappings(
            GUID p_attributeId)
            throws
            UnexpectedDataStoreException;

}
