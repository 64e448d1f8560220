package com.rsa.authmgr.internal.radius.jaxb.returnlists;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of Return List as it is carried between the commands and the services.
 */
public class ReturnList {
    private List<Attribute> attribute;

    /**
     * The list is created on first call, so this never returns null. Callers add attributes to it
     * directly.
     */
    public List<Attribute> getAttribute() {
        if (attribute == null) {
            attribute = new ArrayList<Attribute>();
        }
        return attribute;
    }
}
