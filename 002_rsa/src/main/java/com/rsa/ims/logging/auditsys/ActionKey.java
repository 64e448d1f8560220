package com.rsa.ims.logging.auditsys;

import org.apache.commons.lang.enums.Enum;

/**
 * Base for typed audit action keys built on commons-lang Enum, so each instance is registered
 * under its name within its enum class.
 */
public abstract class ActionKey extends Enum {
    private final int id;
    private boolean external;

    /**
     * Keys built this way are not external.
     */
    ActionKey(String name, int value) {
        this(name, value, false);
    }

    ActionKey(String name, int value, boolean external) {
        super(name);
        this.id = value;
        this.external = external;
    }

/**
     * Returns this enum value's integer id.
     */
    public int getId() {
        return this.id;
    }

/**
     * Returns whether this key is marked as external.
     */
    public boolean isExternal() {
        return this.external;
    }

}
