package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.common.ValueNotFoundException;
import com.rsa.ims.common.Values;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * This class represents Group Attribues that can be used in the generation of IMS Statements
 * to be used in Group Rule Conditions
 *
 */
final class GroupValues implements Values {

    /**
     * Pointer to the HashMap used to store the Group Attributes.
     */
    private HashMap<String, Object> values;
    
    
    /**
     * GUID for the Identity.
     */
    private GUID groupId;
    
    /**
     * The Group.
     */
    private Group group;    

    /**
     * Constructor. Takes the GUID to retrieve the Group specified.
     * @param groupId    The GUID for the Group.
     */
    public GroupValues( final GUID groupId ) {
        // Values are loaded lazily, on the first getValue or toString call.
        this.values = null;
        this.group = null;
        this.groupId = groupId;
        
    }
    
    /**
     * Constructor. Takes the Group.
     * @param group    The Group.
     */
    public GroupValues( final Group group ) {
        this.values = null;
        this.group = group;
        this.groupId = null;      
    }    

    /**
     * {@inheritDoc}
     * Returns the Group value for the specified attributeName
     */
    public Object getValue( final String attributeName ) throws ValueNotFoundException {
        if (values == null) {
            initialize();
        }
        
        // Any name not loaded raises ValueNotFoundException, including every name when the lookup
        // failed and the map is empty.
        if (values != null && values.containsKey( attributeName )) {
            return (values.get(attributeName));

        } else {
            throw new ValueNotFoundException();
        }
    }
    
    /**
     * Perform initialization. Lookup Group from GUID, add Group Attributes to HashMap.
     */    
    private void initialize() {
        final GroupAdministration groupAdmin = (GroupAdministration)ComponentUtils.getBean( "GroupAdministration" );
                
        // The map is created before the lookup. A failure therefore leaves it empty or partly
        // filled, and because values is then non-null, initialize is not retried.
        this.values = new HashMap<String, Object>();
        
        try {        
            if (this.group == null){
                // Lookup happens only when the instance was built from a GUID.
                this.group = groupAdmin.lookup( this.groupId );
            }
            // Perform attrib type lookup (the user passes in BOOLEAN, but the attrib type is really BOOLEAN MV - a list of bools)
            final AttributeTypes attTypes = new AttributeTypes( this.group.getSecurityDomain() );
            
            final String resPrefix = "GROUP.";
            
            Attribute[] attr = this.group.getAttributes();
    
            if (attr != null) {
                for (int i = attr.length - 1; i >= 0; --i) {
                    // A multi-value attribute is stored as its whole value list and any other as
                    // its single value. The type is checked under the "GROUP." prefix.
                    this.values.put( attr[i].getName(), 
                            attTypes.isAttributeMultiValue( resPrefix + attr[i].getName() ) ?
                                attr[i].getValues() : attr[i].getValue() );
                }
            }
            
            Attribute[] coreAttr = this.group.retrieveCoreAttributes();
            if (coreAttr != null) {
                // Core attributes are put after custom ones, so a core attribute replaces a custom
                // attribute of the same name.
                for (int i = coreAttr.length - 1; i >= 0; --i) {
                    this.values.put( coreAttr[i].getName(),
                            attTypes.isAttributeMultiValue( resPrefix + coreAttr[i].getName() ) ?
                                coreAttr[i].getValues() : coreAttr[i].getValue() );
                }
            }
        } catch (DataNotFoundException dnfe) {
            // Nothing to do...
        } catch (Exception e) {
            // Ignored; the values collected so far are kept
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        if (this.values == null) {
            initialize();
        }
        
        final ToStringBuilder sb = new ToStringBuilder( this, ToStringStyle.SHORT_PREFIX_STYLE );
        if ( this.values == null ) {
            sb.append( "Values", Collections.EMPTY_MAP );
        } else {
            sb.append( "Values", values );
        }
        
        return sb.toString();
    }
}
