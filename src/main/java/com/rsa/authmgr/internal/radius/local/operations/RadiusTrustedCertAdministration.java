package com.rsa.authmgr.internal.radius.local.operations;

import com.rsa.authmgr.radius.local.operations.dto.TrustedRootCertDTO;
import java.util.Collection;

import com.rsa.authmgr.radius.local.operations.dto.AddTrustedRootCertDTO;
import com.rsa.common.GUID;

/**
 * Radius Trusted Cert Administration: the operations that the authentication manager's callers use.
 */
public interface RadiusTrustedCertAdministration {
    /**
     * All four methods take the GUID first. delete and lookup also take a String to address an
     * entry, while add returns a new GUID.
     */
    void delete(GUID arg0, String arg1) throws com.rsa.common.InvalidArgumentException, com.rsa.common.DataNotFoundException;
    TrustedRootCertDTO lookup(GUID arg0, String arg1) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException;
    GUID add(GUID arg0, AddTrustedRootCertDTO arg1) throws com.rsa.common.InvalidArgumentException, com.rsa.common.DataNotFoundException;
    /**
     * Returns a Collection, so callers must not rely on any order.
     */
    Collection<TrustedRootCertDTO> list(GUID arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException;}
