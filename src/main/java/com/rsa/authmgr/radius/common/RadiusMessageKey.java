/*
 * Collects RADIUS error and status message keys as public String constants, each carrying a
 * @Description whose title is the text tied to that key. Every constant's value is identical to
 * its field name, so the constant and the bare literal are interchangeable. The class implements
 * MessageKey, adds no methods and cannot be instantiated, so it acts only as a namespace. Titles
 * with {0}, {1} or {2} take positional arguments in that order; titles without placeholders take
 * none.
 */
package com.rsa.authmgr.radius.common;

import com.rsa.common.Description;
import com.rsa.common.MessageKey;

/**
 * Message keys for RADIUS related errors.
 * 
 */
public class RadiusMessageKey implements MessageKey {
	
	/**
	 * Client-side concurrent-update key; the server-side one is RADIUS_SERVER_CONCURRENT_UPDATE,
	 * whose literal ends in singular UPDATE, so the two strings differ by more than their prefix.
	 */
	@Description(title = "Radius client has been modified by another process.")
	public static final String RADIUS_CLIENT_CONCURRENT_UPDATES = "RADIUS_CLIENT_CONCURRENT_UPDATES";
	/**
	 * Covers duplicate client names only; duplicate profiles use RADIUS_PROFILE_DUPLICATE and a
	 * reused server host uses RADIUS_SERVER_DUPLICATE_HOST.
	 */
	@Description(title = "Cannot create two clients with the same name.")
	public static final String RADIUS_CLIENT_DUPLICATE = "RADIUS_CLIENT_DUPLICATE";
	/**
	 * Its title matches RADIUS_SERVER_INSUFFICIENT_PRIVILEGE word for word, so the displayed text
	 * alone cannot tell a client-side from a server-side privilege failure; only the key literal
	 * does.
	 */
	@Description(title = "You do not have the privileges for this operation.")
	public static final String RADIUS_INSUFFICIENT_PRIVILEGE = "RADIUS_INSUFFICIENT_PRIVILEGE";
	@Description(title="Invalid client DTO has been specified.")
	public static final String RADIUS_CLIENT_DTO_INVALID = "RADIUS_CLIENT_DTO_INVALID";
	/**
	 * The title has no placeholder, so neither the offending name nor the length limit appears in
	 * the message.
	 */
	@Description(title="Client Name exceeds the maximum length.")
	public static final String RADIUS_CLIENT_NAME_EXCEEDS_MAXIMUM_LENGTH = "RADIUS_CLIENT_NAME_EXCEEDS_MAXIMUM_LENGTH";
	/**
	 * The literal ends in plural GUIDS, and its title is the same as UNKNOW_GUID_TYPE_EXP's, so
	 * the two keys read identically to a user.
	 */
	@Description(title="Invalid GUID.")
	public static final String RADIUS_INVALID_GUIDS="RADIUS_INVALID_GUIDS";
	/**
	 * Same title as RADIUS_SECURITY_DOMAIN_NOT_TOP_LEVEL; the two are separate literals, so code
	 * matching one key does not catch the other.
	 */
	@Description(title = "Security Domain specified must be top level Security Domain.")
	public static final String NOT_TOP_LEVEL_SD_GUID = "NOT_TOP_LEVEL_SD_GUID";
	@Description(title = "Cannot create two profiles with the same name.")
	public static final String RADIUS_PROFILE_DUPLICATE = "RADIUS_PROFILE_DUPLICATE";
	/**
	 * Close in meaning to ADMIN_SECURITY_DOMAIN_REQUIRED, but a different literal with a slightly
	 * different title.
	 */
	@Description(title = "Security Domain ID is required.")
	public static final String SECURITY_DOMAIN_NULL = "SECURITY_DOMAIN_NULL";
	@Description(title = "Security Domain specified must be top level Security Domain.")
	public static final String RADIUS_SECURITY_DOMAIN_NOT_TOP_LEVEL = "RADIUS_SECURITY_DOMAIN_NOT_TOP_LEVEL";
	/**
	 * Profile-specific null check; the client counterpart is RADIUS_CLIENT_DTO_NULL, and
	 * RADIUS_DTO_NULL covers client, profile or realm settings together.
	 */
	@Description(title = "Profile DTO is required.")
	public static final String RADIUS_PROFILE_DTO_NULL = "RADIUS_PROFILE_DTO_NULL";
	@Description(title = "Invalid realm information whem linking a RADIUS profile with a principal.")
	public static final String RADIUS_PROFILE_INVALID_REALM = "RADIUS_PROFILE_INVALID_REALM";
	@Description(title = "Invalid Profile DTO was specified.")
	public static final String RADIUS_PROFILE_DTO_INVALID = "RADIUS_PROFILE_DTO_INVALID";
	@Description(title = "Security Domain is required.")
	public static final String ADMIN_SECURITY_DOMAIN_REQUIRED = "ADMIN_SECURITY_DOMAIN_REQUIRED";
	/**
	 * Server-side security domain lookup failure; without a placeholder, the missing domain is not
	 * named in the text.
	 */
	@Description(title = "Security Domain not found.")
	public static final String RADIUS_SERVER_SECDOMAIN_NOT_FOUND = "RADIUS_SERVER_SECDOMAIN_NOT_FOUND"; 
	@Description(title = "You cannot create two clients with the same name.")
	public static final String RADIUS_SERVER_ALREADY_EXISTS = "RADIUS_SERVER_ALREADY_EXISTS";
	@Description(title = "Unexpected error occured in the data store.")
	public static final String RADIUS_SERVER_UNEXPECTED_DATASTORE = "RADIUS_SERVER_UNEXPECTED_DATASTORE";
	@Description(title = "You do not have the privileges for this operation.")
	public static final String RADIUS_SERVER_INSUFFICIENT_PRIVILEGE = "RADIUS_SERVER_INSUFFICIENT_PRIVILEGE";
	/**
	 * Differs from RADIUS_SERVER_DATA_NOT_FOUND only by the doubled SERVER in its literal, and the
	 * two titles differ too, so each literal must be used exactly as written.
	 */
	@Description(title = "Server Data could not be found.")
	public static final String RADIUS_SERVER_SERVER_DATA_NOT_FOUND = "RADIUS_SERVER_SERVER_DATA_NOT_FOUND";
	@Description(title = "RADIUS client, profile, or realm settings are required but not provided.")
	public static final String RADIUS_DTO_NULL = "RADIUS_DTO_NULL";
	@Description(title="Invalid Policy settings")
	public static final String RADIUS_POLICY_DTO_INVALID = "RADIUS_POLICY_DTO_INVALID";
	@Description(title="Policy not found")
	public static final String RADIUS_POLICY_NOT_FOUND = "RADIUS_POLICY_NOT_FOUND";	

	// RADIUS profile error messages
	@Description(title = "RADIUS profile attribute \"{0}\" has an invalid integer value \"{1}\". Enter a valid integer.")
	public static final String INVALID_INTEGER_ATTR = "INVALID_INTEGER_ATTR";
	/**
	 * Takes {0} as the attribute name and {1} as the rejected text; for example, arguments
	 * ("Class", "zz") give: RADIUS profile attribute "Class" has an invalid hexadecimal value
	 * "zz". The backslash-escaped quotes in the source appear as plain double quotes in the text.
	 */
	@Description(title = "RADIUS profile attribute \"{0}\" has an invalid hexadecimal value \"{1}\".  Enter a valid hexadecimal value.")
	public static final String INVALID_HEX_VALUE = "INVALID_HEX_VALUE";
	/**
	 * Only {0} is used, and it holds the unrecognized type rather than an attribute name;
	 * RadiusReasonKey.UNKNOWN_RADIUS_PROFILE_ATTR_TYPE_REASON has a similar name but is a
	 * different literal and type.
	 */
	@Description(title = "Unknown RADIUS profile attribute type \"{0}\" was found .")
	public static final String UNKNOWN_RADIUS_PROFILE_ATTR_TYPE = "UNKNOWN_RADIUS_PROFILE_ATTR_TYPE";
	/**
	 * Takes the same two arguments as INVALID_INTEGER_ATTR and INVALID_HEX_VALUE: attribute name,
	 * then the rejected value.
	 */
	@Description(title = "RADIUS profile attribute \"{0}\" has an invalid string value \"{1}\". Enter a valid string value.")
	public static final String INVALID_STRING_ATTR = "INVALID_STRING_ATTR";	
	/**
	 * Adds a third argument after name {0} and value {1}: {2} is the maximum length, so arguments
	 * ("A", "abcdef", 5) fill the three slots in that order.
	 */
	@Description(title = "RADIUS profile attribute \"{0}\" has an invalid string value \"{1}\". The maximum length for the data type is \"{2}\" .")
	public static final String INVALID_STRING_ATTR_LENGTH = "INVALID_STRING_ATTR_LENGTH";	
	/**
	 * The IPv4 and IPv6 attribute keys are separate, so the key is chosen by the address family
	 * that failed.
	 */
	@Description(title = "RADIUS profile attribute \"{0}\" has an invalid IPv4 address value \"{1}\". Enter a valid IPv4 address.")
	public static final String INVALID_IP_V4_ADDRESS_ATTR = "INVALID_IP_V4_ADDRESS_ATTR";
	@Description(title = "RADIUS profile attribute \"{0}\" has an invalid IPv6 address value \"{1}\". Enter a valid IPv6 address.")
	public static final String INVALID_IP_V6_ADDRESS_ATTR = "INVALID_IP_V6_ADDRESS_ATTR";
	/**
	 * Takes only {0}, with no value argument; by the title the order must be more than 0, so 0 is
	 * out of range and 1 is the smallest accepted order.
	 */
	@Description(title = " RADIUS profile attribute \"{0}\"  has an invalid order value. The value specified should be more than 0")
	public static final String INVALID_ORDER_VALUE = "INVALID_ORDER_VALUE";
	@Description(title = "RADIUS profile attribute \"{0}\" has an invalid named value \"{1}\".")
	public static final String INVALID_NAMED_ATTR = "INVALID_NAMED_ATTR";
	/**
	 * Despite LENGTH in the name, {2} is a maximum value rather than a length, and one key serves
	 * both integer and hexadecimal attributes.
	 */
	@Description(title = "Radius profile attribute \"{0}\" has an invalid  value \"{1}\". The maximum value for the data type is \"{2}\" .")
	public static final String INVALID_INTEGER_OR_HEX_ATTR_LENGTH = "INVALID_INTEGER_OR_HEX_ATTR_LENGTH";
	
	/**
	 * Plain IPv4 check with no placeholder, unlike the profile-attribute IP keys that name the
	 * attribute; IPv6 has its own INVALID_IPV6_ADDRESS.
	 */
	@Description(title = "Invalid IPv4 address.")
    public static final String INVALID_IP_ADDRESS = "INVALID_IP_ADDRESS";

	
	@Description(title = "Invalid auto-generated IPv4 address.")
    public static final String INVALID_AUTOGEN_IP_ADDRESS = "INVALID_AUTOGEN_IP_ADDRESS";

    @Description(title = "Invalid IPv6 address.")
    public static final String INVALID_IPV6_ADDRESS = "INVALID_IPV6_ADDRESS";

	//connection error
	@Description(title = "Could not connect to RADIUS server.  The RADIUS server may be down or the wrong connection information has been given.")
	public static final String RADIUS_CONNECTION_FAILURE = "RADIUS_CONNECTION_FAILURE";	
    
	@Description(title = "RADIUS client's device model is invalid.")
	public static final String INVALID_DEVICE_MODEL = "INVALID_DEVICE_MODEL";

	/**
	 * One key covers both the authentication and the accounting shared secret, so the text does
	 * not say which of the two failed.
	 */
	@Description(title = "Authentication/Accounting shared secret for a RADIUS client is invalid.")
	public static final String INVALID_SECRETS = "INVALID_SECRETS";

	/**
	 * Keep-alive integer check; unlike INVALID_INTEGER_ATTR, it takes no arguments.
	 */
	@Description(title = "Invalid integer keep-alive setting.")
	public static final String INVALID_INTEGER = "INVALID_INTEGER";

	//custom client messages
	@Description(title = "Could not connect to RADIUS server.  Contact customer support.")
	public static final String XUI_ISSUE = "XUI_ISSUE";

	@Description(title = "No RADIUS client and agent association found.")
	public static final String RADIUS_CLIENT_AGENT_ASSOCIATION_NOT_FOUND = "RADIUS_CLIENT_AGENT_ASSOCIATION_NOT_FOUND";

	//Redundant RADIUS messages
    @Description(title="Notify action for a replica RADIUS server failed.")
    public static final String NOTIFY_REPLICATION_FAILED = "NOTIFY_REPLICATION_FAILED";

    /**
     * For an ANY client the IP address has to be left empty on create, the reverse of
     * RADIUS_SERVER_INVALID_IP, which requires a valid address for a server.
     */
    @Description(title = "IP address must not be provided while creating ANY client.")
    public static final String EMPTY_IP_ADDRESS_REQUIRED = "EMPTY_IP_ADDRESS_REQUIRED";

    //Dual Stack error messages
    @Description(title = "IP address type must be one of the following: IPv4, IPv6, or Dual Stack.")
    public static final String IP_ADDRESS_TYPE_VALID = "IP_ADDRESS_TYPE_VALID";

	@Description(title = "Could not retrieve RADIUS server statistics.  The RADIUS server may be down or the wrong connection information has been given.")
	public static final String RADIUS_SYSTEM_STATS_RETRIEVAL_FAILED = "RADIUS_SYSTEM_STATS_RETRIEVAL_FAILED";	

	/**
	 * System-wide and per-client statistics failures are separate keys, so callers pick by which
	 * retrieval failed.
	 */
	@Description(title = "Could not retrieve statistics for the RADIUS client.")
	public static final String RADIUS_CLIENTS_STATS_RETRIEVAL_FAILED = "RADIUS_CLIENTS_STATS_RETRIEVAL_FAILED";

	@Description(title = "Invalid RADIUS server registration information.")
	public static final String INVALID_REGISTER_RADIUS_SERVER_DTO = "INVALID_REGISTER_RADIUS_SERVER_DTO";

	/**
	 * Registration splits into bad input, INVALID_REGISTER_RADIUS_SERVER_DTO, and failure to add
	 * the server, this key.
	 */
	@Description(title = "Could not register RADIUS server.")
	public static final String RADIUS_REG_FAILED_TO_ADD_SERVER = "RADIUS_REG_FAILED_TO_ADD_SERVER";

    /**
     * A missing license record and an unlicensed feature are reported by different keys;
     * RadiusReasonKey also defines RADIUS_LICENSE_NOT_FOUND with the same literal, but as a reason
     * key object rather than a String.
     */
    @Description(title="RADIUS feature license not found.")
    public static final String RADIUS_LICENSE_NOT_FOUND = "RADIUS_LICENSE_NOT_FOUND";

    @Description(title="RADIUS feature is not licensed.")
    public static final String RADIUS_NOT_LICENSED = "RADIUS_NOT_LICENSED";

	@Description(title = "The Primary RADIUS Server is not configured.")
	public static final String RADIUS_SERVER_NOT_CONFIGURED = "RADIUS_SERVER_NOT_CONFIGURED";

	/**
	 * Distinguishes a server that exists but is misconfigured from an absent primary server,
	 * RADIUS_SERVER_NOT_CONFIGURED.
	 */
	@Description(title = "RADIUS server is not properly configured.")
	public static final String RADIUS_SERVER_NOT_PROPERLY_CONFIGURED = "RADIUS_SERVER_NOT_PROPERLY_CONFIGURED";

	/**
	 * Connection failures split by cause: credentials here, certificate under
	 * RADIUS_SERVER_CRETIFICATE_FAILURE, and unspecified causes under
	 * RADIUS_SERVER_CONNECTION_FAILURE.
	 */
	@Description(title = "Connection to RADIUS server failed due to incorrect credentials. Verify your username and password are correct.")
	public static final String RADIUS_SERVER_CRED_FAILURE = "RADIUS_SERVER_CRED_FAILURE";

	@Description(title = "Connection to RADIUS server failed due to incorrect certificate.")
	public static final String RADIUS_SERVER_CRETIFICATE_FAILURE = "RADIUS_SERVER_CRETIFICATE_FAILURE";

	/**
	 * The title joins two literals with +, which still yields the compile-time constant that
	 * annotation values require; the trailing space in the first piece keeps the two sentences
	 * apart.
	 */
	@Description(title = "The RSA RADIUS server cannot display the requested RADIUS information. " +
		    "Initiate replication to the RADIUS replica servers, then view the information again.")
	public static final String RADIUS_RESOURCE_NOT_FOUND = "RADIUS_RESOURCE_NOT_FOUND";
	
	/**
	 * Same Invalid GUID title as RADIUS_INVALID_GUIDS, under a different literal.
	 */
	@Description(title = "Invalid GUID.")
	public static final String UNKNOW_GUID_TYPE_EXP = "UNKNOW_GUID_TYPE_EXP";
	
	@Description(title = "Server Host required.")
	public static final String RADIUS_SERVER_HOST_NEEDED = "RADIUS_SERVER_HOST_NEEDED";
	
	@Description(title = "Radius server has been modified by another process")
	public static final String RADIUS_SERVER_CONCURRENT_UPDATE = "RADIUS_SERVER_CONCURRENT_UPDATE";
	
	@Description(title = "Radius server in use by another process.")
	public static final String RADIUS_SERVER_OBJECT_INUSE = "RADIUS_SERVER_OBJECT_INUSE";
	
	@Description(title = "Radius server could not be found.")
	public static final String RADIUS_SERVER_DATA_NOT_FOUND = "RADIUS_SERVER_DATA_NOT_FOUND";
	
	@Description(title = "No RADIUS server configured.")
	public static final String RADIUS_SERVER_NO_SERVER = "RADIUS_SERVER_NO_SERVER";
	
	/**
	 * Creation requires an empty GUID; adding a server with a GUID supplied falls under this key.
	 */
	@Description(title = "GUID should be empty for creating RADIUS server.")
	public static final String RADIUS_SERVER_NO_GUID_ON_ADD = "RADIUS_SERVER_NO_GUID_ON_ADD";
	
	/**
	 * Address and hostname problems on a server are reported by separate keys, this one and
	 * RADIUS_SERVER_INVALID_HOSTNAME.
	 */
	@Description(title = "RADIUS server requires a valid IP Address.")
	public static final String RADIUS_SERVER_INVALID_IP = "RADIUS_SERVER_INVALID_IP";
	
	@Description(title = "Invalid hostname given while creating RADIUS server.")
	public static final String RADIUS_SERVER_INVALID_HOSTNAME = "RADIUS_SERVER_INVALID_HOSTNAME";
	
	/**
	 * RADIUS_SERVER_NO_SERVER and this key both report an absent server, under distinct literals.
	 */
	@Description(title = "No existing RADIUS server.")
	public static final String RADIUS_SERVER_NO_EXISTING_SERVER = "RADIUS_SERVER_NO_EXISTING_SERVER";
	
	/**
	 * Update rules: an existing server keeps its security domain and its host, and changing either
	 * is rejected with this key or RADIUS_SERVER_NO_MOVE_HOST.
	 */
	@Description(title = "Cannot change security domain while updating RADIUS server.")
	public static final String RADIUS_SERVER_NO_MOVE_SECDOMAIN = "RADIUS_SERVER_NO_MOVE_SECDOMAIN";
	
	@Description(title = "Cannot attach a new host to the old RADIUS server.")
	public static final String RADIUS_SERVER_NO_MOVE_HOST = "RADIUS_SERVER_NO_MOVE_HOST";
	
	/**
	 * Host reuse and IPv6 address reuse use different keys; only the IPv6 one takes {0}, the
	 * duplicated address.
	 */
	@Description(title = "User provided host has already been used by another RADIUS server.")
	public static final String RADIUS_SERVER_DUPLICATE_HOST = "RADIUS_SERVER_DUPLICATE_HOST";
    
	@Description(title = "Duplicate IPv6 address \"{0}\".")
	public static final String RADIUS_SERVER_DUPLICATE_IPV6_ADDRESS = "RADIUS_SERVER_DUPLICATE_IPV6_ADDRESS";
	
	/**
	 * At most one primary server may exist per realm; a second primary is rejected with this key.
	 */
	@Description(title = "Cannot create multiple primary RADIUS servers per realm.")
	public static final String RADIUS_SERVER_ONLY_ONE_PRIMARY = "RADIUS_SERVER_ONLY_ONE_PRIMARY";
	
	/**
	 * Covers a bad migration package; MIGRATION_RADIUS_SERVER_NOT_CONFIGURED covers a valid
	 * package with no server configured to receive it.
	 */
	@Description(title = "User has give an invalid RADIUS migration package")
	public static final String INVALID_RADIUS_ACE61_MIG_PKG = "INVALID_RADIUS_ACE61_MIG_PKG";
	
	/**
	 * Same title as RADIUS_CONNECTION_FAILURE, under a server-specific literal.
	 */
	@Description(title = "Could not connect to RADIUS server.  The RADIUS server may be down or the wrong connection information has been given.")
	public static final String RADIUS_SERVER_CONNECTION_FAILURE = "RADIUS_SERVER_CONNECTION_FAILURE";

	/**
	 * XUI_ISSUES differs from XUI_ISSUE only by the trailing S and has a longer title, so each
	 * literal must be matched exactly.
	 */
	@Description(title = "Could not connect to RADIUS server due to XUI issues.  Contact customer support.")
	public static final String XUI_ISSUES = "XUI_ISSUES";
	
	@Description(title="Client DTO is required.")
	public static final String RADIUS_CLIENT_DTO_NULL = "RADIUS_CLIENT_DTO_NULL";
	
	@Description(title="An invalid security domain has been specified.")
	public static final String RADIUS_CLIENT_DTO_INVALID_SD = "RADIUS_CLIENT_DTO_INVALID_SD";
	
	@Description(title="Radius client name contains invalid characters.")
	public static final String RADIUS_CLIENT_NAME_INVALID = "RADIUS_CLIENT_NAME_INVALID";

	@Description(title="RADIUS server needs to be configured to import this migration package")
	public static final String MIGRATION_RADIUS_SERVER_NOT_CONFIGURED = "MIGRATION_RADIUS_SERVER_NOT_CONFIGURED";
	
	@Description(title="Invalid RADIUS server type")
	public static final String INVALID_RADIUS_SERVER_TYPE = "INVALID_RADIUS_SERVER_TYPE";
	
	@Description(title="Unable to decorate replica RADIUS server's replication status.")
	public static final String UNABLE_TO_DECORATE_RADIUS_REPLICATION_STATUS = "UNABLE_TO_DECORATE_RADIUS_REPLICATION_STATUS";

	@Description(title = "Cannot create this RADIUS client. The IP address you specified belongs to an Authentication Manager instance and is reserved for the RADIUS server authentication agent.")
	public static final String CLIENT_ON_SAME_HOST_AS_SERVER = "CLIENT_ON_SAME_HOST_AS_SERVER";

	/**
	 * The create and modify cases of the reserved-IP rule use separate keys whose titles differ
	 * only in the leading verb.
	 */
	@Description(title = "Cannot modify this RADIUS client. The IP address you specified belongs to an Authentication Manager instance and is reserved for the RADIUS server authentication agent.")
	public static final String UPDATED_CLIENT_ON_SAME_HOST_AS_SERVER = "UPDATED_CLIENT_ON_SAME_HOST_AS_SERVER";
	
	/**
	 * A third server-missing key alongside RADIUS_SERVER_DATA_NOT_FOUND and
	 * RADIUS_SERVER_SERVER_DATA_NOT_FOUND; each is a distinct literal.
	 */
	@Description(title = "RADIUS Server not found.")
	public static final String RADIUS_SERVER_NOT_FOUND = "RADIUS_SERVER_NOT_FOUND";
   
	/**
	 * Replication status keys use the mixed-case prefix RadiusReplicationStatus_ and map several
	 * statuses onto a few labels: MODIFIED, OUT_OF_DATE and UNPUBLISHED show as Out-of-Sync,
	 * UP_TO_DATE and OKAY as Synchronized, and IN_PROGRESS and TRYING_TO_CONNECT as Initiating
	 * Data Transfer.
	 */
	@Description(title="Out-of-Sync")
	public static final String RadiusReplicationStatus_MODIFIED = "RadiusReplicationStatus_MODIFIED";
    
    @Description(title="Initiating Data Transfer")
    public static final String RadiusReplicationStatus_IN_PROGRESS = "RadiusReplicationStatus_IN_PROGRESS";
    
    @Description(title="Synchronized")
    public static final String RadiusReplicationStatus_UP_TO_DATE = "RadiusReplicationStatus_UP_TO_DATE";
    
    @Description(title="Out-of-Sync")
    public static final String RadiusReplicationStatus_OUT_OF_DATE = "RadiusReplicationStatus_OUT_OF_DATE";
    
    /**
     * Shows the same label as UP_TO_DATE, so the two statuses look alike on display even though
     * their keys differ.
     */
    @Description(title="Synchronized")
    public static final String RadiusReplicationStatus_OKAY = "RadiusReplicationStatus_OKAY";   
    
    @Description(title="Unreachable")
    public static final String RadiusReplicationStatus_UNREACHABLE = "RadiusReplicationStatus_UNREACHABLE";

    @Description(title="Stopped")
    public static final String RadiusReplicationStatus_NOT_ENABLED = "RadiusReplicationStatus_NOT_ENABLED";
    
    @Description(title="Initiating Data Transfer")
    public static final String RadiusReplicationStatus_TRYING_TO_CONNECT = "RadiusReplicationStatus_TRYING_TO_CONNECT"; 

    @Description(title="Out-of-Sync")
    public static final String RadiusReplicationStatus_UNPUBLISHED = "RadiusReplicationStatus_UNPUBLISHED"; 

    /**
     * Label for a status that could not be worked out, kept apart from UNREACHABLE and
     * NOT_ENABLED.
     */
    @Description(title="Cannot Determine Status")
    public static final String RadiusReplicationStatus_CANNOT_DETERMINE ="RadiusReplicationStatus_CANNOT_DETERMINE";
    
    @Description(title="Invalid Attribute Data")
    public static final String INVALID_ATTRIBUTE_DATA = "INVALID_ATTRIBUTE_DATA";

	/**
	 * The three X.509 keys cover a malformed certificate, no certificate, and one outside its
	 * validity period; expired and not-yet-valid certificates share EXPIRED_X509_CERTIFICATE.
	 */
	@Description(title="The certificate is malformed. Provide a valid X.509 Certificate.")
    public static final String BAD_X509_CERTIFICATE = "BAD_X509_CERTIFICATE";	
	
	@Description(title="No certficate was provided. Provide a valid X.509 Certificate.")
    public static final String NO_X509_CERTIFICATE = "NO_X509_CERTIFICATE";
	
	@Description(title="The certificate is either expired or not yet valid. Provide a valid X.509 Certificate.")
    public static final String EXPIRED_X509_CERTIFICATE = "EXPIRED_X509_CERTIFICATE";
	
	
	/**
	 * The private constructor blocks instantiation; every member is a static constant reached
	 * through the class name.
	 */
	private RadiusMessageKey() {
	}

}
