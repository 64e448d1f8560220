package com.rsa.common;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * A class to handle a generic IP address or subnet information. The constructor
 * expects either an IP address (in the format of 203.0.113.10) or a subnet
 * (in the format of 203.0.113.0/24). The slash-suffixed format allows
 * use of any valid bit mask, not just 0xFF, 0xFFFF, or 0xFFFFFF.
 */
public class InetNetworkAddress implements Cloneable, Serializable {

	/**
	 * The lookup table holds the netmask for each prefix length; index n has its top n bits set,
	 * for example /24 gives 0xFFFFFF00.
	 */
	private static final long serialVersionUID = 586814509157971293L;

	// Reusable constant lookup table.
	private static final int[] SUBNET_MASKS
		= { 0x00000000, 0x80000000, 0xC0000000, 0xE0000000, 0xF0000000,
		    0xF8000000, 0xFC000000, 0xFE000000, 0xFF000000, 0xFF800000,
		    0xFFC00000, 0xFFE00000, 0xFFF00000, 0xFFF80000, 0xFFFC0000,
		    0xFFFE0000, 0xFFFF0000, 0xFFFF8000, 0xFFFFC000, 0xFFFFE000,
		    0xFFFFF000, 0xFFFFF800, 0xFFFFFC00, 0xFFFFFE00, 0xFFFFFF00,
		    0xFFFFFF80, 0xFFFFFFC0, 0xFFFFFFE0, 0xFFFFFFF0, 0xFFFFFFF8,
		    0xFFFFFFFC, 0xFFFFFFFE, 0xFFFFFFFF };

	// Instance variables.
	private int netAddress;
	/**
	 * This holds the prefix length from 0 to 32, not the mask bits; contains uses it as an index
	 * into SUBNET_MASKS.
	 */
	private int mask;

	/**
	 * @see #setAddress(String)
	 */
	public InetNetworkAddress() {
	}

	/**
	 * Creates an <code>InetNetworkAddress</code> object based on parsing of
	 * <code>ipOrSubnet</code>. If <code>null</code>, an {@link IllegalArgumentException}
	 * is thrown.
	 *
	 * @param ipOrSubnet an IP address (203.0.113.10) or subnet (203.0.113.0/24) address
	 */
	public InetNetworkAddress( String ipOrSubnet) {
		setAddress( ipOrSubnet);
	}


	public InetNetworkAddress( String ip, String maskTxt) {
		setAddress( ip, maskTxt);
	}

	/**
	 * Resets the object to use the given address/subnet
	 *
	 * @param address an IP address (203.0.113.10) or subnet (203.0.113.0/24) address
	 */
	public void setAddress( String address) {
		// Assume "/32" if none provided.
		String maskTxt = "32";
		// An address with no slash is treated as a single host, /32.
		String ipTxt   = address;

		if( address == null) {
			throw new IllegalArgumentException( "No network address specified");
		}

		int slashIndex = address.indexOf( '/');

		// Separate network and mask portions.
		if( slashIndex != -1) {
			// Successfully split the string in to network/mask portions.
			maskTxt = address.substring( slashIndex + 1);
			ipTxt   = address.substring( 0,            slashIndex);
		}

		setAddress( ipTxt, maskTxt);
	}


	/**
	 * The mask must parse as an integer from 0 to 32. The mask is stored before the address is
	 * parsed, so a bad address leaves the new mask with the old address.
	 */
	public void setAddress( String address, String maskTxt) {
        try {
            // Parse the mask bit count.
            int net = Integer.parseInt( maskTxt);

            if( net < 0 || net > 32) {
            	throw new IllegalArgumentException( "Invalid network mask specified");
            }

            mask = net;
            netAddress = addressToInt( address);
        }
        catch( NumberFormatException nfex) {
        	throw new IllegalArgumentException( "Invalid network mask specified");
        }
	}


	public String getAddress() {
		return toString();
	}


    /**
     * Check if this network contains the given IP address
     *
     * @param address the candidate address
     *
     * @return true if this network contains the submitted address
     */
	public boolean contains( String address) {
		if( address == null) {
			throw new IllegalArgumentException( "IP Address can not be null");
		}

		// A /0 mask is zero, so every valid address matches.
		int mask = SUBNET_MASKS[this.mask];
		int otherAddress  = addressToInt( address);

		return ( (netAddress & mask) == (otherAddress & mask));
	}

    /**
     * Check if this network contains the given IP address
     *
     * @param address the candidate address
     *
     * @return true if this network contains the submitted address
     */
	public boolean contains( InetAddress address) {
		if( address == null) {
			throw new IllegalArgumentException( "IP Address can not be null");
		}

		// Only four dotted octets parse, so an IPv6 address throws IllegalArgumentException.
		return contains( address.getHostAddress());
	}

	/**
	 * Given a dotted Internet address, convert it to a binary form.
	 *
	 * @param ip the dotted IP address as one would see on the command line
	 *
	 * @return a binary representation of the IP address
	 */
	private static int addressToInt( String ip) {
		if( ip == null) {
			throw new IllegalArgumentException( "Null address specified");
		}

		// Empty parts are skipped, so "1..2.3.4" counts four tokens and is accepted as 1.2.3.4.
		StringTokenizer tokenizer = new StringTokenizer( ip, ".");
		int tokens = tokenizer.countTokens();

		// Make sure we have enough tokens to be valid
		if( tokens != 4) {
			throw new IllegalArgumentException( "Invalid address specified");
		}

		int addressValue = 0;

		try {
			// Build the integer
			while( tokenizer.hasMoreTokens()) {
				String curToken = tokenizer.nextToken();
				int tokenValue = Integer.parseInt( curToken);

				// Make sure that address segment is valid.
				if( tokenValue < 0 || tokenValue > 255) {
					throw new IllegalArgumentException( "Invalid octet value");
				}

				addressValue <<= 8;
				addressValue += tokenValue;
			}
		}
		catch( NumberFormatException nfex) {
			throw new IllegalArgumentException( "Invalid character in address");
		}

		return addressValue;
	}

	public boolean equals( Object o) {
		if( o == this) {
			return true;
		}

		if ( !(o instanceof InetNetworkAddress) ) {
			return false;
		}

		InetNetworkAddress ipo = (InetNetworkAddress)o;

		return ipo.netAddress == this.netAddress
			&& ipo.mask       == this.mask;
	}

	public int hashCode() {
		return netAddress;
	}

	/**
	 * Convert a IP/subnet mask tuple to a string representation
	 *
	 * @return a printable form
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer( 20);

		// Write IP segment by segment.
		sb.append( ( (netAddress & 0xFF000000) >> 24) & 0x000000FF);
		sb.append( '.');
		sb.append( (netAddress & 0x00FF0000) >> 16);
		sb.append( '.');
		sb.append( (netAddress & 0x0000FF00) >>  8);
		sb.append( '.');
		sb.append( (netAddress & 0x000000FF));

		// Write out mask bits segment.
		sb.append( '/');
		sb.append( mask);

		return sb.toString();
	}

	/**
	 * A shallow copy is enough because the only fields are ints.
	 */
	public Object clone() {
		try {
			return (InetNetworkAddress)super.clone();
		}
		catch( CloneNotSupportedException cnsex) {
			// This never occurs.
			throw new InternalError();
		}
	}
}
