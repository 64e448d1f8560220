/*
 * Base for named audit action constants. Each carries a numeric id and an external flag, and the
 * two-argument constructor sets that flag to false.
 */
package com.rsa.ims.logging.auditsys;

import org.apache.commons.lang.enums.Enum;

/**
 * Enum-like class representing an action that can be performed.
 */
public abstract class ActionKey extends Enum {
    private final int id;
    
    private boolean external;
    
    ActionKey(String key, int id) {
        this(key, id, false);
    }

    ActionKey(String key, int id, boolean external) {
        super(key);
        this.id = id;
        this.external = external;
    }

    public int getId() {
        return id;
    }
    
    public boolean isExternal() {
        return external;
    }
}
