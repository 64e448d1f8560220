package com.rsa.authmgr.internal.radius.jaxb.checklists;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of Check List as it is carried between the commands and the services.
 */
public class CheckList {
    private List<Attribute> attribute;

    /**
     * The list is created on first call, so this never returns null. With no setter, callers add
     * attributes to the returned list itself.
     */
    public List<Attribute> getAttribute() {
        if (attribute == null) {
            attribute = new ArrayList<Attribute>();
        }
        return attribute;
    }
}
