package com.rsa.authmgr.internal.common.util;

import java.util.regex.Pattern;

/**
 * Checks the dotted-quad form of IPv4 addresses.
 */
public final class IPV4AddressValidator {

    /**
     * Each octet is 0 to 255 with no leading zero, so "01" and "256" fail. matches() needs the
     * whole string, so spaces around the address fail too.
     */
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private IPV4AddressValidator() {
    }

    public static boolean isValidIpV4(String address) {
        return address != null && IPV4.matcher(address).matches();
    }
}
