package com.rsa.common.rba;

/**
 * An enumeration of the possible assurance levels.
 */
public enum RBAAssuranceLevel {

    /**
     * Declaration order runs from lowest to highest, so ordinal() and compareTo follow this order.
     */
    VERY_LOW,
    LOW,
    MEDIUM,
    MEDIUM_HIGH,
    HIGH
}
