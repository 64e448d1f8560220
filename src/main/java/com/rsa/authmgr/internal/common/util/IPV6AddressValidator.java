package com.rsa.authmgr.internal.common.util;

/**
 * Checks the textual forms of IPv6 addresses (full, compressed with "::", and
 * with an embedded IPv4 tail).
 */
public final class IPV6AddressValidator {

    private IPV6AddressValidator() {
    }

    public static boolean isValidIpV6(String address) {
        if (address == null || address.length() == 0 || address.indexOf(':') < 0) {
            return false;
        }
        int compress = address.indexOf("::");
        // At most one "::" is allowed.
        if (compress >= 0 && address.indexOf("::", compress + 1) >= 0) {
            return false;
        }
        // The limit of -1 keeps trailing empty groups, so a trailing colon stays visible to the
        // checks below.
        String[] groups = address.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String g = groups[i];
            if (g.length() == 0) {
                continue;
            }
            if (i == groups.length - 1 && g.indexOf('.') >= 0) {
                if (!IPV4AddressValidator.isValidIpV4(g)) {
                    return false;
                }
                // An IPv4 tail takes the place of two 16-bit groups, so it counts as two.
                count += 2;
                continue;
            }
            if (g.length() > 4) {
                return false;
            }
            for (int j = 0; j < g.length(); j++) {
                if (Character.digit(g.charAt(j), 16) < 0) {
                    return false;
                }
            }
            count++;
        }
        if (compress < 0) {
            // Without "::" exactly 8 groups are needed, and a colon may not start or end the
            // address.
            return count == 8 && !address.startsWith(":") && !address.endsWith(":");
        }
        // "::" stands for at least one zero group, so fewer than 8 groups may be written.
        return count < 8;
    }
}
