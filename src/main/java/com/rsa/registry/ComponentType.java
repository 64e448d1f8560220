package com.rsa.registry;

/**
 * Contains static values used in indicating component types.
 */
public final class ComponentType {

    /**
     * The class is not Serializable, so this field has no effect on serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Holds constants only and is never instantiated.
     */
    private ComponentType() {
    }

    /**
     * Can be used to indicate that a component requires licensing.
     */
    public static final int LICENSE_REQUIRED = 1;

    /**
     * Can be used to indicate that a component does not require licensing.
     */
    public static final int LICENSE_NOT_REQUIRED = 2;
}
