package com.rsa.authmgr.internal.radius.jaxb.returnlists;

/**
 * Data of Named Attribute E as it is carried between the commands and the services.
 */
public class NamedAttributeE {
    private String name;
    private String value;

    /**
     * Only getters are declared, and either may return null.
     */
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
