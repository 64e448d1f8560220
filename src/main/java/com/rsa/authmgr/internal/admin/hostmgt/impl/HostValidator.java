package com.rsa.authmgr.internal.admin.hostmgt.impl;

import com.rsa.authmgr.internal.common.util.IPV4AddressValidator;
import com.rsa.authmgr.internal.common.util.IPV6AddressValidator;
import com.rsa.common.InvalidArgumentException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Checks of host addresses.
 */
public final class HostValidator {

    private HostValidator() {
    }

    /** Checks that the address is an IPv4 or IPv6 address. */
    public static void validateHostAddressFormat(String address) throws InvalidArgumentException {
        // Blanks are trimmed only for the check. The exception message and argument carry the
        // address as passed.
        String a = address == null ? null : address.trim();
        if (!IPV4AddressValidator.isValidIpV4(a) && !IPV6AddressValidator.isValidIpV6(a)) {
            throw new InvalidArgumentException("Invalid IP address: " + address, "INVALID_IP_ADDRESS", address);
        }
    }

    /** Refuses an alias address that repeats the primary address. */
    public static void isAddressSameAsPrimary(Set<String> aliases, String primary, String msgKey) throws InvalidArgumentException {
        // A null set or a null primary leaves nothing to compare, so no exception is thrown.
        if (aliases == null || primary == null) {
            return;
        }
        for (String alias : aliases) {
            // Case and surrounding blanks are ignored, so " FE80::1 " matches "fe80::1". Null
            // aliases are skipped.
            if (alias != null && alias.trim().equalsIgnoreCase(primary.trim())) {
                throw new InvalidArgumentException("Alias address " + alias + " is the primary address", msgKey,
                        alias);
            }
        }
    }

    /** The addresses without surrounding blanks, empty ones left out. */
    public static Set<String> trimAddress(Set<String> addresses) {
        if (addresses == null) {
            // Null input gives null, while a set of only blank entries gives an empty set.
            return null;
        }
        // Insertion order is kept, and entries that trim to the same text collapse, so "a" and " a
        // " become one.
        Set<String> result = new LinkedHashSet<String>();
        for (String a : addresses) {
            if (a != null && a.trim().length() > 0) {
                result.add(a.trim());
            }
        }
        return result;
    }
}
