package com.rsa.authmgr.internal.radius.jaxb.checklists;

/**
 * Data of Check List as it is carried between the commands and the services.
 */
public class CheckList {
    private Attribute attribute;

    public Attribute getAttribute() {
        return attribute;
    }
}
