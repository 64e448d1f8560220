package com.rsa.authmgr.radius.local.operations.dto;

/**
 * Data of Radius Replication Components as it is passed between the commands and the services (no member is read here).
 */
public class RadiusReplicationComponents implements java.io.Serializable {

    /**
     * Fixed id, so the serial form does not depend on computed defaults.
     */
    private static final long serialVersionUID = 1L;
}
