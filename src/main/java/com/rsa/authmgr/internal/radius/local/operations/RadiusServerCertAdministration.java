package com.rsa.authmgr.internal.radius.local.operations;

import com.rsa.authmgr.radius.local.operations.dto.RadiusServerCertificateDTO;

import com.rsa.authmgr.radius.local.operations.dto.CertFileDTO;
import com.rsa.authmgr.radius.local.operations.dto.RadiusReplicationComponents;
import com.rsa.common.GUID;

/**
 * Radius Server Cert Administration: the operations that the authentication manager's callers use.
 */
public interface RadiusServerCertAdministration {
    /**
     * Every method here takes the GUID first, and each can fail with DataNotFoundException and
     * InvalidArgumentException.
     */
    void setReplicationForThisComponent(GUID arg0, RadiusReplicationComponents arg1, boolean arg2) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException;
    RadiusServerCertificateDTO lookupRADIUSServerCertificate(GUID arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.DataNotFoundException;
    boolean isReplicationEnabledForThisComponent(GUID arg0, RadiusReplicationComponents arg1) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException;
    /**
     * Only this method adds InsufficientPrivilegeException and InvalidCertificateException. It
     * reports its outcome as a boolean rather than void.
     */
    boolean replaceRADIUSServerCertificate(GUID arg0, CertFileDTO arg1) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException, com.rsa.common.InvalidCertificateException;}
