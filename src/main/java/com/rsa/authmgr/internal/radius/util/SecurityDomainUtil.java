package com.rsa.authmgr.internal.radius.util;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Checks that the security domains named by RADIUS data exist, and names them.
 */
public final class SecurityDomainUtil {

    private SecurityDomainUtil() {
    }

    /** The name of the security domain, or null when there is none with that id. */
    public static String getSecurityDomainName(SecurityDomainAdministration admin, GUID id) {
        // Returns early without touching admin, so admin may be null when id is null.
        if (id == null) {
            return null;
        }
        try {
            SecurityDomain sd = admin.trustedLookup(id);
            return sd == null ? null : sd.getName();
        } catch (DataNotFoundException e) {
            return null;
        } catch (UnexpectedDataStoreException e) {
            return null;
        }
    }

    /** Checks that the security domain with the given GUID string exists. */
    public static void validateSecurityDomain(String id) throws InvalidArgumentException {
        // A null id is rejected with the same key as an unparsable one.
        if (id == null) {
            throw new InvalidArgumentException("Security domain is required", "INVALID_SECURITY_DOMAIN");
        }
        try {
            validateSecurityDomain(GUID.parse(id));
        } catch (GUID.UnknownGUIDTypeException e) {
            // An unparsable id is passed as a message parameter.
            throw new InvalidArgumentException("Invalid security domain: " + id, "INVALID_SECURITY_DOMAIN", id);
        }
    }

    /** Checks that the security domain exists. */
    public static void validateSecurityDomain(GUID id) throws InvalidArgumentException {
        try {
            validateSecurityDomainWithDNFE(id);
        } catch (DataNotFoundException e) {
            // Keeps the not-found message and reports it under INVALID_SECURITY_DOMAIN.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_SECURITY_DOMAIN", GUID.getId(id));
        }
    }

    /** Checks that the security domain exists, failing with DataNotFoundException. */
    public static void validateSecurityDomainWithDNFE(GUID id) throws DataNotFoundException {
        if (id == null) {
            throw new DataNotFoundException("Security domain is required", "SECURITY_DOMAIN_NOT_FOUND");
        }
        // The bean is looked up on every call.
        SecurityDomainAdministration admin = (SecurityDomainAdministration) ComponentUtils
                .getBean("SecurityDomainAdministration");
        try {
            if (admin.trustedLookup(id) == null) {
                throw new DataNotFoundException("No security domain " + id.getId(), "SECURITY_DOMAIN_NOT_FOUND",
                        id.getId());
            }
        } catch (UnexpectedDataStoreException e) {
            // A store failure is reported as not found, with the original kept as the cause.
            throw new DataNotFoundException(e.getMessage(), "SECURITY_DOMAIN_NOT_FOUND", e, id.getId());
        }
    }
}
