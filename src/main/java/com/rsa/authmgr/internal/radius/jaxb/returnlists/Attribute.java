package com.rsa.authmgr.internal.radius.jaxb.returnlists;

import java.util.List;

/**
 * Data of Attribute as it is carried between the commands and the services.
 */
public class Attribute {
    /**
     * Unlike the check-list attribute, this one has no value, default, order or name, and no
     * setters. All six fields read null unless filled in.
     */
    private String id;
    private String multivalued;
    private String namedAttribute;
    private String orderable;
    private String type;
    private List<NamedAttributeE> namedAttributeE;

    public String getId() {
        return id;
    }

    public String getMultivalued() {
        return multivalued;
    }

    public String getNamedAttribute() {
        return namedAttribute;
    }

    public String getOrderable() {
        return orderable;
    }

    public String getType() {
        return type;
    }

    /**
     * This may return null, since there is no lazy list creation here.
     */
    public List<NamedAttributeE> getNamedAttributeE() {
        return namedAttributeE;
    }
}
