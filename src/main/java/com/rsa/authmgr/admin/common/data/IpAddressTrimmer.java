package com.rsa.authmgr.admin.common.data;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;

public final class IpAddressTrimmer {
    /**
     * Private constructor for the IpAddressTrimmer class.
     */
    private IpAddressTrimmer() {
    	// Do Nothing
    }

    /**
     * Converts a collection of IP addresses from their arbitrary format to a standard IPv4 format.
     * @param addrs Collection of String IP addresses
     * @return Collection of String IP addresses in proper IPv4 format
     */
    public static Collection<String> trimAddress(final Collection<String> addrs) {
    	Collection<String> result = new HashSet<String>();

    	if (addrs != null) {
	    	for (String addr : addrs) {
        		result.add(trimAddress(addr));
	    	}
    	}
    	return result;
    }
    	
    /**
     * Converts an IP addresses from their arbitrary format to a standard IPv4 format.
     * 
     * @param addr String IP addresses in non-proper format
     * @return String IP addresses in proper IPv4 format
     */
    public static String trimAddress(final String addr) {
    	// read through the IP address and attempt to construct a new address without leading zeros

        InetAddress inetAddr;
        try {
            inetAddr = InetAddress.getByName(addr);
            return inetAddr.getHostAddress();
        } catch (UnknownHostException e) {
            // Couldn't resolve it.  However, we still need to trim the address.
        }

        byte[] trimOctets = new byte[4];
        String tmpStr = addr.replace('.', ':');

        String delimeterStr = ":";
        String[] addrParts = tmpStr.split(delimeterStr);

        String trimmedAddr = null;
        Integer octValue;
        for (int i = 0; i < addrParts.length; i++) {
            int currentValue = (Integer.parseInt(addrParts[i]));
            trimOctets[i] = (byte)(currentValue & 0xFF);
            octValue = new Integer(trimOctets[i] & 0xFF);
            if (trimmedAddr == null) {
                trimmedAddr = new String(octValue.toString());
            } else {
                trimmedAddr = trimmedAddr.concat(octValue.toString());
            }
            
            if (i < (addrParts.length - 1)) {
                trimmedAddr = trimmedAddr.concat(".");
            }
        }
        
        return trimmedAddr;
    }
}
