package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.condition.AttributeDataTypes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A class that maps the domain object type and name to the attribute definition. It is used by
 * parsing the Condition definition. This object is loaded once and does not get refreshed, so
 * attributes added later are not seen.
 */

final class AttributeTypes implements AttributeDataTypes {
    /**
     * Any domain in the tree may be given; initialize() resolves it to the root before loading
     * attributes.
     */
    private GUID domainID;
    // domainObjectType.attributeName --> AttributeDefinition
    private Map<String, AttributeDefinition> nameTypeMap = null;
    /**
     * Set once the map is built and never reset, so attributes defined afterwards stay invisible
     * to this instance. There is no synchronization around it.
     */
    private boolean initialized = false;

    /**
     * Constructor
     * 
     * @param domain
     *            the security domain under which the attribute's domain object is defined
     */
    AttributeTypes(GUID domain) {
        // The domain is stored as given; the root lookup and the load wait for the first lookup
        // call.
        domainID = domain;
    }

    /*
     * 
     * Read in the information from the database.
     */
    private void initialize() {
        // Every public lookup calls this first, so the load happens on the first call only, and
        // nothing resets the flag afterwards.
        if (initialized) {
            return;
        }
        GUID realmID = null;
        try {
            SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils
                    .getBean("SecurityDomainAdministration");
            // The attribute definitions are read for the root domain, so every domain beneath one
            // root sees the same set.
            realmID = securityDomainAdmin.getSecurityDomainRootId(domainID);
        } catch (DataNotFoundException dnfe) {
            // no root domain found; the map stays empty
        }
        // The map is created even when no root is found, so later lookups return null instead of
        // failing on a missing map.
        nameTypeMap = new HashMap<String, AttributeDefinition>();

        if (realmID != null) { // If realmID is there, then attributes exist
            AttributeDefinitionAdministration attributeAdmin = (AttributeDefinitionAdministration) ComponentUtils
                    .getBean("AttributeDefinitionAdministration");
            // If this throws, initialized stays false and the next lookup runs the whole load
            // again, replacing the map built here.
            AttributeDefinition[] attr = attributeAdmin.trustedGetAttributesForSecurityDomain(realmID, true);
            // The array is walked from the end, so when two definitions share a key the one with
            // the lower index is put last and wins.
            for (int i = attr.length - 1; i >= 0; i--) {
                // Keys take the form type.name, which is the form callers must pass into the
                // lookups below.
                String key = attr[i].getDomainObjectType() + "." + attr[i].getName();
                nameTypeMap.put(key, attr[i]);
            }
        }
        // Set only after the map is filled, so a load that throws is retried rather than leaving
        // an empty map for good.
        initialized = true;
    }

    /*
     * Find the correct datatype of the attribute. Takes into account of the multivalued
     * flag
     */
    private char getDataType(AttributeDefinition attr) {

        if (attr == null) {
            // An unknown attribute name gets this fixed code in place of a real type.
            return (char) 1001;
        }
        if (!attr.isMultiValue()) {
            // For single valued attributes, get the type of the attribute
            return attr.getDataType();
        }
        // Multi-valued: map each scalar type to its array type
        switch (attr.getDataType()) {
        // Each listed scalar code maps to the code 100 higher; for example 502 becomes 602.
        case 500:
            return (char) 600;
        case 501:
            return (char) 601;
        case 502:
            return (char) 602;
        case 503:
            return (char) 603;
        case 504:
            return (char) 604;
        default:
            break;
        }
        // Codes not listed above are returned unchanged even for a multi-valued attribute.
        return attr.getDataType();
    }

    /*
     * get the data type of the given attribute specified as domain.name
     */
    public char getAttributeType(String name) {

        // Ensure the hashmap is initialized
        initialize();

        // The name must match a type.name key exactly; a null or unmatched name gives null, which
        // getDataType turns into the fixed code.
        AttributeDefinition attr = nameTypeMap.get(name);
        return getDataType(attr);
    }

    /*
     * get the multi-value status of the given attribute specified as domain.name
     */
    public boolean isAttributeMultiValue(String name) {
        // Ensure the hashmap is initialized
        initialize();

        // A name missing from the map gives a null here, which is reported as not multi-valued.
        AttributeDefinition attr = nameTypeMap.get(name);
        return (attr != null && attr.isMultiValue());
    }

    public Set<GUID> getAttributeGuid(Set<String> names) {
        Set<GUID> result = new HashSet<GUID>();
        // Optimize Preconditions checking
        if (names.size() == 0) {
            // Returns before initialize, so an empty set triggers no load; a null set throws
            // NullPointerException at names.size().
            return result;
        }

        // Ensure the hashmap is initialized
        initialize();

        Iterator<String> nameIt = names.iterator();
        for (; nameIt.hasNext();) {
            // An unknown name returns null here and is skipped.
            AttributeDefinition attr = nameTypeMap.get(nameIt.next());
            if (attr != null) {
                result.add(attr.getGuid());
            }
        }
        return result;
    }

    /**
     * Describes the loaded attribute map
     */
    public String toString() {
        // Before the first lookup the map is null, so this reports the uninitialized state rather
        // than an empty map.
        return nameTypeMap == null ? "AttributeTypes not initialized" : nameTypeMap.toString();
    }
}
