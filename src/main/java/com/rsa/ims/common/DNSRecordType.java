package com.rsa.ims.common;

/**
 * Class DNSRecordType Enum of the DNS record types supported by the system
 */
public enum DNSRecordType {
	/**
	 * A Refers to host address. The data is a dotted octet ip address. It is being used for forward lookups.
	 */
	A,
	/**
	 * IPV6
	 */
	AAAA,

	/**
	 * Refers to canonical name. The data is a DNS name. It is being used for alias definitions.
	 */
	CNAME,

	/**
	 * Refers to domain name for alias zones.
	 */
	DNAME,

	/**
	 * Refers to mail exchange. The data is a DNS name. It is being used for determining which servers receive the mails.
	 */
	MX,

	/**
	 * Refers to name servers. The data is a DNS name. It is being used for delegating the child zone to another
	 * DNSserver.
	 */

	NS,

	/**
	 * Refers to pointer. The data is a DNS name. It is being used for reverse lookup.
	 */
	PTR,

	/**
	 * Refers to responsible person, contains one TXT record for the administration email of the domain and the second
	 * one for the TXT record to lookup for more information.
	 */
	RP,

	/**
	 * Refers to start of a zone of authority. It is being used for defining and controlling behavior for the whole
	 * zone.
	 */
	SOA,

	/**
	 * Refers to server.It is being used for specifying the location of DCs, kerberos servers and other services.
	 */
	SRV,

	/**
	 * Refers to text. It is being used for adding arbitrary text strings to the database.
	 */
	TXT;
}
