package com.rsa.authmgr.radius.local.operations.dto;

/**
 * Data of Cert File DTO as it is passed between the commands and the services (no member is read here).
 */
public class CertFileDTO implements java.io.Serializable {

    /**
     * Fixed id, so the serial form does not depend on computed defaults.
     */
    private static final long serialVersionUID = 1L;
}
