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
 * Implementation of AttributeDataType for use in the EvaluationContext.
 *
 * - Caches the attribute name/type info for the lifetime of this instance.
 *
 */
final class AttributeTypes implements AttributeDataTypes {

    // The security domain for this evaluation context.
    private GUID domainID;

    /**
     * Constructor.
     *
     * @param securityDomainID the security domain for this context
     */
    AttributeTypes(GUID securityDomainID) {
        // The domain may be any domain; attributes are looked up under its root domain.
        this.domainID = securityDomainID;
    }

    // Utility Methods

    /**
     * Initialize/populate the local cache with all attributes for a
     * security domain that have been defined.
     */
    private void initialize() {
        // Loads at most once per instance, so later definition changes are not seen by this
        // instance.
        if (initialized)
            return;

        GUID rootGuid = null;
        try {
            SecurityDomainAdministration secDomAdmin = (SecurityDomainAdministration)ComponentUtils.getBean( "SecurityDomainAdministration" );
            // An unknown domain leaves rootGuid null, which gives an empty map. Lookups then
            // return the not-found type, or throw NullPointerException in the methods that
            // dereference the result.
            rootGuid = secDomAdmin.getSecurityDomainRootId( domainID );
        } catch ( DataNotFoundException e ) {
            // unknown security domain: leave the map empty
        }
        nameTypeMap = new HashMap<String, AttributeDefinition>();
        if ( rootGuid != null ) {
            AttributeDefinitionAdministration attrAdmin = (AttributeDefinitionAdministration)ComponentUtils.getBean( "AttributeDefinitionAdministration" );

            AttributeDefinition[] definitions = attrAdmin.trustedGetAttributesForSecurityDomain( rootGuid, true );

            // build result
            for (int i = definitions.length - 1; i >= 0; --i) {
                String key = definitions[i].getDomainObjectType() + "." + definitions[i].getName();
                nameTypeMap.put( key, definitions[i] );
            }
       }
       initialized = true;
    }

    private char getDataType( AttributeDefinition definition )
    {
        // A missing definition maps to a fixed sentinel type instead of throwing.
        if ( definition == null )
        {
            return '\u03e9';
        }
        if ( !definition.isMultiValue() )
        {
            return definition.getDataType();
        }
        // Map each scalar type to its multi-valued counterpart.
        switch ( definition.getDataType() )
        {
            case '\u01f4':
                return '\u0258';
            case '\u01f5':
                return '\u0259';
            case '\u01f6':
                return '\u025a';
            case '\u01f7':
                return '\u025b';
            case '\u01f8':
                return '\u025c';
            // Types without a multi-valued counterpart are returned unchanged.
            default:
                return definition.getDataType();
        }
    }

    /** Cache loaded on initialization with name -> value pairs. */
    private Map<String, AttributeDefinition> nameTypeMap = null;

    /** Flag indicating cache has been pre-populated. */
    private boolean initialized = false;

    /**
     * Gets the type of a specified attribute.
     *
     * @param name the DomainObjectType.attributeName form of an attribute name
     *
     * @return the attribute type
     */
    public char getAttributeType(final String name)
    {
        initialize();
        // Unknown names return the sentinel from getDataType.
        return getDataType(nameTypeMap.get(name));
    }

    public boolean isAttributeMultiValue( String name )
    {
        initialize();
        // Throws NullPointerException for a name that is not in the map.
        return nameTypeMap.get( name ).isMultiValue();
    }

    /**
     * Gets a set of attribute guids from a set of attribute names.
     *
     * @param names the set of attribute names
     * @return the set of attribute guids for the passed names
     */
    public Set<GUID> getAttributeGuid(final Set names)
    {
        Set<GUID> guids = new HashSet<GUID>();
        // An empty set returns without loading definitions. Any unknown name makes the loop throw
        // NullPointerException.
        if (names.size() == 0)
            return guids;
        initialize();
        for (Iterator it = names.iterator(); it.hasNext(); )
            guids.add(nameTypeMap.get(it.next()).getGuid());
        return guids;
    }

    public String toString() {
        // Reports whether loading has happened, without triggering it.
        return (nameTypeMap == null ? "AttributeTypes not initialized" : nameTypeMap.toString());
    }
}
