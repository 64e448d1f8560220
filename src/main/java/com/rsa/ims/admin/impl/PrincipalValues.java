/*
 * Gives lazy, read-only access by name to a principal's attribute values. The principal is either
 * passed to the second constructor or looked up through the PrincipalAdministration bean on first
 * use, using the GUIDs from the first constructor. initialize fills one map from the regular and
 * core attributes. For each attribute it stores a value array when the security domain's
 * AttributeTypes marks it as multi-valued, and a single value otherwise. getValue and toString
 * trigger this load only while the map is still null.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.ValueNotFoundException;
import com.rsa.ims.common.Values;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Values implementation which provide access to the
 * principal attributes.
 */
final class PrincipalValues implements Values {
    
    private GUID principalId;
    private GUID identitySource;
    /**
     * Stays null until the first getValue or toString call; after that it is never null.
     */
    private HashMap<String, Object> values = null;
    private Principal principal = null;
    
    public PrincipalValues(GUID principalId, GUID identitySource) {
        this.principalId = principalId;
        this.identitySource = identitySource; 
    }
    
    public PrincipalValues(Principal principal) {
        this.principal = principal;
    }
    
    /**
     * An unknown name, or any name after a failed load, raises ValueNotFoundException; a name
     * stored with a null value returns null.
     */
    public Object getValue(String attrName) throws ValueNotFoundException {
        if (values == null) {
            initialize();
        }
        
        if ((values == null) || !values.containsKey(attrName)) {
            throw new ValueNotFoundException();
        }
        
        return values.get(attrName);
    }
    
    
    private void initialize() {
        PrincipalAdministration principalAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
        
        // The map is created before the lookup, so a failure leaves it empty rather than null and
        // the load is not retried.
        values = new HashMap<String, Object>();
        
        try {
            if (principal == null) {
                principal = principalAdmin.trustedLookup(identitySource, principalId);
            }
            
            AttributeTypes attTypes = new AttributeTypes(principal.getSecurityDomain());
            String resPrefix = "PRINCIPAL.";
            
            Attribute[] attr = principal.getAttributes();
            
            if (attr != null) {
                // Iterates from last to first, so when two attributes share a name, the one
                // earlier in the array is put last and wins.
                for (int i = attr.length - 1; i >= 0; i--) {
                    // The multi-value check uses the name with the "PRINCIPAL." prefix; for
                    // example, "mail" is checked as "PRINCIPAL.mail".
                    values.put(attr[i].getName(), attTypes.isAttributeMultiValue(resPrefix+attr[i].getName())
                            ? (Object)attr[i].getValues() : attr[i].getValue());
                }
            }
            
            // Core attributes are put after regular ones, so a core attribute replaces a regular
            // attribute of the same name.
            Attribute[] coreAttr = principal.retrieveCoreAttributes();
            if (coreAttr != null) {
                for (int i = coreAttr.length - 1; i >= 0; i--) {
                    values.put(coreAttr[i].getName(), attTypes.isAttributeMultiValue(resPrefix+coreAttr[i].getName()) 
                            ? (Object)coreAttr[i].getValues() : coreAttr[i].getValue());
                }
            }
            
        } catch (DataNotFoundException dnfe) {
            // whatever, we can't get any data back anyway.
        } catch (Exception e) {
            // whatever, we can't get any data back anyway.
        }
    }
    
    /**
     * Calling this on an unloaded instance triggers the principal lookup, so printing the object
     * can hit the data store.
     */
    public String toString() {
        if (values==null) {
            initialize();
        }

        ToStringBuilder sb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        if (values==null) {
            sb.append("Values", Collections.EMPTY_MAP);
        } else {
            sb.append("Values", values);
        }
        
        return sb.toString();
    }
}
