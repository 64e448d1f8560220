package com.rsa.authmgr.internal.radius.jaxb.profiles;

import java.util.List;

/**
 * Data of Check List Attributes as it is carried between the commands and the services.
 */
public class CheckListAttributes {
    private List<Attribute> attribute;

    /**
     * The list is stored as given, not copied, and may be null. getAttribute hands back that same
     * list.
     */
    public void setAttribute(List<Attribute> attribute) {
        this.attribute = attribute;
    }

    public List<Attribute> getAttribute() {
        return attribute;
    }
}
