package com.rsa.authmgr.internal.admin.common.data;

/**
 * Data of Business DTO as it is passed between the commands and the services (no member is read here).
 */
public class BusinessDTO implements java.io.Serializable {

    /**
     * Fixed so serialized instances still read back after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;
}
