package com.rsa.authmgr.internal.authmethod;

import com.rsa.ims.logging.auditsys.DomainObjectDetails;

/**
 * Runtime Auditable Secur ID Authenticator: the operations that the authentication manager's callers use.
 */
public interface RuntimeAuditableSecurIDAuthenticator {
    void setRowVersion( long rowVersion);
    boolean isPinAdded();
    /**
     * Building the details may fail on an invalid argument or when the object is in use.
     */
    DomainObjectDetails getSimpleDomainObjectDetails() throws com.rsa.common.InvalidArgumentException, com.rsa.common.ObjectInUseException;
}
