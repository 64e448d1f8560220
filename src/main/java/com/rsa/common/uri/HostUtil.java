package com.rsa.common.uri;

import com.rsa.common.InvalidArgumentException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class provides utility methods for processing host names.
 *
 */
public class HostUtil {

	/**
	 * Validates host name.
	 * @param hostname
	 * @throws InvalidArgumentException
	 */
	public static void validateHostname(String hostname) throws InvalidArgumentException {

		// The format check runs first, so badly formed names are rejected without a name lookup.
		if (!isValidFullyQualifiedHostName(hostname)){
			throw new InvalidArgumentException("Host name must be in fully qualified format","HOSTNAME_NOT_FQHN", new Object[]{hostname});
		}
		try {
			// An unknown host throws UnknownHostException; it is swallowed and ends in the
			// HOST_UNREACHABLE error below.
			InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);

			if ( inetAddresses.length > 0) {
				return;
			}
		} catch (UnknownHostException e) {
			// Intentionally ignored
		}
		throw new InvalidArgumentException("Host not reachable","HOST_UNREACHABLE", new Object[]{hostname});
	}

	/**
	 * This is a very basic test for FQHN - it just checks if the hostname passed is of the form:
	 * 
	 * [hostname].[domain]
	 */
	public static boolean isValidFullyQualifiedHostName(String name) {
        if (name == null) {
            return false;
        }
        int pos = name.trim().indexOf('.');
        // A dot at position 0 or no dot at all fails, e.g. ".com" or "localhost".
        if (pos < 1) {
            return false;
        }
        String sub = name.trim().substring(0, pos);
        boolean ok = false;
        for (int i = 0; i < sub.length(); i++) {
            char c = sub.charAt(i);
            if (Character.isLetter(c) || (c == '-')) {
                ok = true;
                break;
            }
        }
        return ok;
	}
}
