package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Principal;

/**
 * Finds the principal attributes that hold SMS destinations.
 */
public final class SMSAttributeUtility {

    private SMSAttributeUtility() {
    }

    /** The principal's attribute of the given name (case ignored), or null. */
    public static Attribute selectAttributeByName(String name, Principal principal) {
        if (name == null || principal == null || principal.getAttributes() == null) {
            return null;
        }
        // The first match in iteration order wins. If names differ only in case, whichever
        // attribute the principal lists first is returned.
        for (Attribute attribute : principal.getAttributes()) {
            if (attribute != null && name.equalsIgnoreCase(attribute.getName())) {
                return attribute;
            }
        }
        return null;
    }
}
