package com.rsa.authmgr.internal.radius.jaxb.returnlists;

/**
 * Data of Return List as it is carried between the commands and the services.
 */
public class ReturnList {
    private Attribute attribute;

    public Attribute getAttribute() {
        return attribute;
    }
}
