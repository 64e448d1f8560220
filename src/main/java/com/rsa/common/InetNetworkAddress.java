package com.rsa.common;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class InetNetworkAddress implements Cloneable, Serializable {

	private static final long serialVersionUID = 586814509157971293L;

	/**
	 * Index n holds a mask with the top n bits set, so index 24 gives 0xFFFFFF00. Valid indexes
	 * are 0 through 32, matching the range setAddress accepts.
	 */
	private static final int SUBNET_MASKS[] = {
            0x00000000, 0x80000000, 0xC0000000, 0xE0000000,
            0xF0000000, 0xF8000000, 0xFC000000, 0xFE000000,
            0xFF000000, 0xFF800000, 0xFFC00000, 0xFFE00000,
            0xFFF00000, 0xFFF80000, 0xFFFC0000, 0xFFFE0000,
            0xFFFF0000, 0xFFFF8000, 0xFFFFC000, 0xFFFFE000,
            0xFFFFF000, 0xFFFFF800, 0xFFFFFC00, 0xFFFFFE00,
            0xFFFFFF00, 0xFFFFFF80, 0xFFFFFFC0, 0xFFFFFFE0,
            0xFFFFFFF0, 0xFFFFFFF8, 0xFFFFFFFC, 0xFFFFFFFE,
            0xFFFFFFFF
        };

    private int netAddress;

    private int mask;

    /**
     * Creates a default empty InetNetworkAddress object.
     */
    public InetNetworkAddress() {
    }

    /**
     * Creates a InetNetworkAddress from a string in CIDR format
     * (network.address/maskbits, e.g. 1.2.3.0/24)
     */
    public InetNetworkAddress( String subnet ) {
        setAddress(subnet);
    }

    /**
     * Creates a InetNetworkAddress from a network address and a number of mask bits
     * (e.g. "1.2.3.0" and "24")
     */
    public InetNetworkAddress( String ip, String mask ) {
        setAddress(ip, mask);
    }

    /**
     * Sets the address from a string in CIDR format
     * (network.address/maskbits, e.g. 1.2.3.0/24)
     */
    public void setAddress( String subnet ) {
        String network = subnet;
        // With no slash, the text is taken as a single host, /32.
        String maskbits = "32";
        if (subnet == null) {
            throw new java.lang.IllegalArgumentException("No network address specified");
        }
        int slash = subnet.indexOf('/');
        if (slash != -1) {
            maskbits = subnet.substring(slash + 1);
            network = subnet.substring(0, slash);
        }
        setAddress(network, maskbits);
    }

    /**
     * Sets the address from a network address and a number of mask bits
     * (e.g. "1.2.3.0" and "24")
     */
    public void setAddress( String ip, String mask ) {
        try {
            // The mask is checked before the address; on a bad address this.mask has already
            // changed while netAddress keeps its old value.
            int maskbits = Integer.parseInt(mask);
            if (maskbits < 0 || maskbits > 32) {
                throw new java.lang.IllegalArgumentException("Invalid network mask specified");
            }
            this.mask = maskbits;
            netAddress = addressToInt(ip);
        }
        catch (NumberFormatException nfe) {
            throw new java.lang.IllegalArgumentException("Invalid network mask specified");
        }
    }

    public String getAddress() {
        return toString();
    }

    /**
     * Checks whether this InetNetworkAddress object contains the specified
     * IP Address.
     */
    public boolean contains( String ipAddress ) {
        if (ipAddress == null) {
            throw new java.lang.IllegalArgumentException("IP Address can not be null");
        }
        // Host bits of both sides are dropped, so netAddress need not be the network's first
        // address. With /0 every address matches.
        int maski = SUBNET_MASKS[mask];
        int dstAddr = addressToInt(ipAddress);
        return (netAddress & maski) == (dstAddr & maski);
    }

    /**
     * Checks whether this InetNetworkAddress object contains the specified
     * IP Address.
     */
    public boolean contains( InetAddress ipAddress ) {
        if (ipAddress == null) {
            throw new java.lang.IllegalArgumentException("IP Address can not be null");
        }
        // getHostAddress of an IPv6 address has no four dotted parts and is rejected by
        // addressToInt.
        return contains(ipAddress.getHostAddress());
    }

    private static int addressToInt( String address ) {
        if (address == null) {
            throw new java.lang.IllegalArgumentException("Null address specified");
        }
        StringTokenizer st = new StringTokenizer(address, ".");
        // Empty parts are skipped, so "1..2.3.4" counts as four parts and is accepted.
        if (st.countTokens() != 4) {
            throw new java.lang.IllegalArgumentException("Invalid address specified");
        }
        int val = 0, tmp = 0;
        try {
            while (st.hasMoreTokens()) {
                tmp = Integer.parseInt(st.nextToken());
                if (tmp < 0 || tmp > 255) {
                    throw new java.lang.IllegalArgumentException("Invalid octet value");
                }
                // Octets go in from the left. After four shifts the first octet sits in the top
                // byte and may make the int negative.
                val <<= 8;
                val += tmp;
            }
        }
        catch (NumberFormatException nfe) {
            throw new java.lang.IllegalArgumentException("Invalid character in address");
        }
        return val;
    }

    /**
     * Indicates whether some other object is "equal to" this InetNetworkAddress object.
     *
     * @param   object   the reference object with which to compare.
     * @return  <code>true</code> if this object is the same as the obj
     *          argument; <code>false</code> otherwise.
     * @see     java.lang.Object#hashCode()
     * @see     java.util.Hashtable
     */
    public boolean equals( Object object ) {
        if (object == this) {
            return true;
        }
        else if (object instanceof InetNetworkAddress) {
            InetNetworkAddress net = (InetNetworkAddress) object;
            // Two objects with the same mask but different host bits are not equal, even though
            // they cover the same network.
            return net.netAddress == netAddress && net.mask == mask;
        }
        return false;
    }

    /**
     * Returns a hashcode for this InetNetworkAddress object.
     *
     * @return a hash code value for this object.
     * @see     java.lang.Object#equals(java.lang.Object)
     * @see     java.util.Hashtable
     */
    public int hashCode() {
        // Consistent with equals, since equal objects share netAddress.
        return netAddress;
    }

    /**
     * Returns a string representation of an InetNetworkAddress object.
     * The string will have the format: network.address/maskbits (e.g. 1.2.3.0/24)
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(20);
        // The final & 0xFF removes the sign bits that >> copies in when the first octet is 128 or
        // more. The other octets need no mask because their bits never reach the sign.
        buf.append((netAddress & 0xFF000000) >> 24 & 0xFF);
        buf.append('.');
        buf.append((netAddress & 0x00FF0000) >> 16);
        buf.append('.');
        buf.append((netAddress & 0x0000FF00) >> 8);
        buf.append('.');
        buf.append((netAddress & 0x000000FF));
        buf.append('/');
        buf.append(mask);
        return buf.toString();
    }

    /**
     * A shallow copy is enough because the only fields are ints.
     */
    public Object clone() {
        try {
            InetNetworkAddress clonedAddress = (InetNetworkAddress) super.clone();
            return clonedAddress;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

}
