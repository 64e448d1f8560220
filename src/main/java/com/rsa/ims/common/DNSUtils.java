package com.rsa.ims.common;

import com.rsa.common.InvalidArgumentException;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import sun.net.dns.ResolverConfiguration;

/**
 * This utility class allows for the retrieval of various types of records from the Domain Name System (DNS) name space
 * 
 * 
 */
public class DNSUtils {

	/**
	 * This method is used to lookup DNS MX records of the domain suffixes of the machine. For example, if the machine
	 * in the LAN is host.corp.company.example, the method will first lookup corp.company.example, then
	 * company.example and then lastly just example, stopping at the first suffix that has MX records.
	 * 
	 * @param fqdn
	 *            The FQDN (Fully Qualified Domain Name) of the LAN machine from which the DNS MX record is needed This
	 *            FQDN is needed in order to lookup the domain name suffix for DNS MX lookup
	 * 
	 * @return DNS MX record hosts as a List of {@link String} objects, ordered by their preference value. An empty
	 *         list is returned if there is no DNS MX record returned for the FQDN.
	 * 
	 * @throws {@link InvalidArgumentException} if the FQDN is not a valid one and hence DNS MX records cannot be looked
	 *         up
	 */
	public static List<String> getMXRecordByMachineFQDN(final String fqdn) throws NamingException,
			InvalidArgumentException {

		if (fqdn == null || fqdn.length() == 0) {
			throw new InvalidArgumentException("Not a valid FQDN for looking up DNS MX Records",
					"INVALID_FQDN_DNS_MXRECORD");
		}

		String domain = fqdn;
		int index = -1;
		// The first label is always stripped before any lookup, so the full FQDN itself is never
		// queried. Stopping when the dot is the last character avoids looking up an empty name.
		// For "host.corp.example" the names tried are "corp.example" and then "example".
		while ((index = domain.indexOf('.')) != -1 && index != domain.length() - 1) {
			domain = domain.substring(index + 1);
			List<String> mxRecords = getDNSRecords(domain, DNSRecordType.MX);
			if (mxRecords.size() > 0) {
				return mxRecords;
			}
		}

		return Collections.emptyList();
	}

	/**
	 * This method is used to lookup DNS Records of given type that are registered in the DNS server for the specified
	 * name
	 * 
	 * @param name
	 *            String Name for which the DNS Records are needed
	 * @param type
	 *            {@link DNSRecordType} Type of DNS record that is being looked up
	 * @return List of DNS records as List of {@link String} objects
	 */
	public static List<String> getDNSRecords(final String name, final DNSRecordType type) throws NamingException,
			InvalidArgumentException {

		List<String> result = new ArrayList<String>();

		if (org.apache.commons.lang.StringUtils.isBlank(name)) {
			throw new InvalidArgumentException("Specified DNS name for lookup must not be null or empty",
					"DNS_NAME_EMPTY_OR_NULL");
		}

		// Get an instance of the initial directory context
		Hashtable<String, String> env = new Hashtable<String, String>();
		// Uses the JDK's built-in JNDI DNS provider, pointed at the system's configured name
		// servers.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		env.put(Context.PROVIDER_URL, getDnsProviderUrl());

		DirContext ictx = new InitialDirContext(env);
		Attributes attribs = null;
		try {
			// Lookup the DNS Records for specified name and type
			attribs = ictx.getAttributes(name, new String[] { type.toString() });
		} finally {
			// The context is closed even when the lookup throws.
			ictx.close();
		}
		if (attribs == null || attribs.size() == 0) {
			return result;
		}
		// Iterate through the DNS Records returned and add them to list
		for (NamingEnumeration<? extends Attribute> attribsEnum = attribs.getAll(); attribsEnum.hasMoreElements();) {
			Attribute attrib = attribsEnum.nextElement();
			for (NamingEnumeration<?> attribEnum = attrib.getAll(); attribEnum.hasMore();) {
				Object dnsRecord = attribEnum.next();
				// Values that are not strings are dropped silently.
				if (dnsRecord instanceof String) {
					result.add((String) dnsRecord);
				}
			}
		}

		// This condition evaluates to true, if the type of DNS record looked up is MX
		if (result.size() > 0 && type.equals(DNSRecordType.MX)) {
			// Order the DNS MX records based on their preferences
			result = sortMXRecords(result);
		}

		return result;

	}

	/**
	 * Creates a list of all the DNS providers currently configured in the system. ready to be passed to JNDI.
	 * 
	 * @return String a list of DNS server providers in a format JNDI DNS service provider could understand. If more
	 *         than 1 DNS provider is configured in the system, each of the providers are separated by a white space in
	 *         the returned string.
	 * 
	 * @throws NamingException
	 *             if no configured DNS provider could be resolved
	 */
	public static String getDnsProviderUrl() throws NamingException {
		// Reads the system resolver settings through an internal JDK class.
		ResolverConfiguration resolverConfig = ResolverConfiguration.open();
		List<String> nameservers = resolverConfig.nameservers();
		StringBuilder providerUrl = new StringBuilder();
		for (String nameserver : nameservers) {
			InetAddress nameSrvAddr;
			// Try to resolve the name server configured in the system using the
			// host table provided by the system details in hosts file
			try {
				// Name servers that cannot be resolved are skipped instead of failing the whole
				// URL.
				nameSrvAddr = InetAddress.getByName(nameserver);
			} catch (UnknownHostException e) {
				// Ignore if the given DNS domain cannot be resolved into an IP address
				continue;
			}
			// Add a white space before adding the next DNS provider, if any
			if (providerUrl.length() > 0) {
				providerUrl.append(" ");
			}

			if (nameSrvAddr instanceof Inet6Address) {
				// IPv6 literals must be bracketed in the URL; the address text is the part after
				// the "/" in InetAddress.toString().
				providerUrl.append("dns://[").append(nameSrvAddr.toString().split("/")[1]).append(']');
			} else {
				providerUrl.append("dns://").append(nameserver);
			}
		}

		if (providerUrl.length() == 0) {
			throw new NamingException("Unable to find valid DNS server");
		}
		return providerUrl.toString();

	}

	/**
	 * Looks up in DNS the FQDN that is associated with the given <code>ipaddress</code>
	 * 
	 * @param ipaddress
	 *            byte[] array containing bytes of an IP address
	 * @return List of FQDNs associated with the IP address
	 * @throws InvalidArgumentException
	 *             is thrown if either the <code>ipaddress</code> is not of correct length of considering it as either an
	 *             IPv4 or IPv6 address
	 * @throws NamingException
	 *             is thrown if there are any errors while looking up in DNS
	 */
	public static List<String> reverseLookupIPAddress(byte[] ipaddress) throws InvalidArgumentException,
			NamingException {
		String formattedEntry = convertIPForReverseDNSLookup(ipaddress);
		return getDNSRecords(formattedEntry, DNSRecordType.PTR);
	}

	/**
	 * Converts IP address passes a argument to a suitable format required for lookup in Domain Name Servers (DNS)
	 * 
	 * @param ipaddress
	 *            byte[] containing ip address bytes
	 * @return String which represents IP address and available for look up in DNS
	 * @throws InvalidArgumentException
	 *             is thrown if the passed <code>ipaddress</code> is neither an IPv4 or IPv6 address
	 */
	private static String convertIPForReverseDNSLookup(final byte[] ipaddress) throws InvalidArgumentException {
		if (ipaddress.length == 4) {
			return (ipaddress[3] & 0xFF) + "." + (ipaddress[2] & 0xFF) + "." + (ipaddress[1] & 0xFF) + "."
					+ (ipaddress[0] & 0xFF) + ".in-addr.arpa";
		} else if (ipaddress.length == 16) {
			// IPv6 address
			StringBuffer buf = new StringBuffer();
			// IPv6 goes byte by byte from last to first, low nibble before high nibble, giving 32
			// reversed hex labels; a last byte of 0xAB yields "b.a." first.
			for (int i = 15; i >= 0; i--) {
				byte b = ipaddress[i];
				buf.append(Integer.toHexString(b & 0xF));
				buf.append(".");
				buf.append(Integer.toHexString((b & 0xF0) >> 4));
				buf.append(".");
			}
			buf.append("IP6.ARPA");
			return buf.toString();
		}
		throw new InvalidArgumentException("Specified IP Address must be either IPv4 or IPv6",
				"IP_ADDRESS_BYTES_INSUFFICIENT");
	}

	/**
	 * Helper class to sort the found MX records in the domain based on their preferences
	 * 
	 * 
	 */
	private static class MXRecord implements Comparable<MXRecord> {
		/**
		 * Priority of the found MX record
		 */
		private final int priority;

		/**
		 * FQDN of the found MX record
		 */
		private final String host;

		/**
		 * Creates a new MX Record
		 * 
		 * @param priority
		 * @param host
		 */
		MXRecord(final int priority, final String host) {
			this.priority = priority;
			this.host = host;
		}

		/**
		 * Gets the priority of the MX Record
		 */
		public int getPriority() {
			return priority;
		}

		/**
		 * Gets the FQDN of the MX Record
		 */
		public String getHost() {
			return host;
		}

		/*
		 * Used to compare the priority of the MX records in order to sort them in ascending order based on their
		 * preference priority
		 */
		public int compareTo(final MXRecord other) {
			int result = 0;
			// Gives ascending order of priority; equal priorities compare as 0.
			if (priority < other.priority) {
				result = -1;
			}

			if (priority > other.priority) {
				result = 1;
			}
			return result;
		}
	}

	/**
	 * Sorts the unsorted DNS MX results. We rely on the priority of MX server to sort the results. Records with the
	 * same priority keep their original order.
	 * 
	 * @param dnsEntries
	 * @return the MX hosts ordered by ascending priority
	 */
	private static List<String> sortMXRecords(final List<String> dnsEntries) {
		List<MXRecord> mxRecords = new ArrayList<MXRecord>();
		// Create MX record objects based on the entered preference priority and FQDN
		for (String mxRecord : dnsEntries) {
			// Expects "priority host" split on a single whitespace character; a malformed entry
			// throws NumberFormatException or ArrayIndexOutOfBoundsException.
			String[] tokens = mxRecord.split("\\s");
			int priority = Integer.parseInt(tokens[0]);
			String mailServerHost = tokens[1];
			mxRecords.add(new MXRecord(priority, mailServerHost));
		}
		// Sort the MX records in ascending order based on their preference priority
		Collections.sort(mxRecords);
		List<String> result = new ArrayList<String>();
		// Copy the FQDN of the MX records in ordered sequence to a new list that's sent back to the caller
		for (final MXRecord sortedMXRecord : mxRecords) {
			result.add(sortedMXRecord.getHost());
		}

		return result;
	}

}
