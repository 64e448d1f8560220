package com.rsa.authmgr.internal.radius.config.operations;

import com.rsa.authmgr.radius.config.operations.dto.RADIUSServerValidationResultDTO;

import com.rsa.authmgr.radius.config.operations.dto.RADIUSConfigDTO;
import java.util.List;

/**
 * RADIUS Config Administration: the operations that the authentication manager's callers use.
 */
public interface RADIUSConfigAdministration {
    /**
     * Configure and unconfigure return nothing and report failure only by
     * InvalidConfigurationException.
     */
    void unconfigureRADIUSServer() throws com.rsa.common.InvalidConfigurationException;
    void configureRADIUSServer(RADIUSConfigDTO arg0) throws com.rsa.common.InvalidConfigurationException;
    /**
     * Unlike the other two operations, this one reports its outcome in a result DTO.
     */
    RADIUSServerValidationResultDTO validatePrimaryRADIUSServer(String arg0, List<String> arg1) throws com.rsa.common.InvalidConfigurationException;}
