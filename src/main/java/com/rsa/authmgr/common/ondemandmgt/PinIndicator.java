package com.rsa.authmgr.common.ondemandmgt;

public enum PinIndicator {

    /**
     * SET_TEMP_PIN - To set temporary PIN
     *
     */
    SET_TEMP_PIN,

    /**
     * NO_PIN_UPDATE - No PIN update
     *
     */
    NO_PIN_UPDATE,

    /**
     * SET_PERM_PIN - To set permanent PIN
     *
     */
    SET_PERM_PIN,

    /**
     * GENERATE_PIN - Generates a PIN
     *
     */
    GENERATE_PIN;
}
