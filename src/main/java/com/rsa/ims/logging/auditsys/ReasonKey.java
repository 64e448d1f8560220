/*
 * Defines a closed set of reason codes, each a singleton of the Apache Commons Lang Enum base
 * class and each carrying a human-readable title through a Description annotation. Every constant
 * goes through the protected constructor while the class initialises, and the base class registers
 * it under ReasonKey in a map keyed by name and in a list kept in creation order. getEnum turns a
 * name string back into the registered singleton, and iterator walks the list. getEnumClass ties
 * registration, equality and lookup to ReasonKey itself. Lookups and deserialisation go by the
 * name string, so that string, not the field or the title, is the lasting identity of each key.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.common.Description;

import java.util.Iterator;

/**
 * This uses the Commons Lang enum pattern rather than a language enum, so instances are ordinary
 * objects that the base class tracks per enum class. Two keys compare equal when their enum class
 * and name match, which keeps a deserialised copy equal to the constant.
 */
public class ReasonKey extends org.apache.commons.lang.enums.Enum {

	/**
	 * Keeping this value unchanged keeps already serialised keys readable. Changing it makes
	 * reading those streams fail with InvalidClassException. On read, the base class resolves the
	 * object to the registered instance with the same name, so == comparisons still hold
	 * afterwards.
	 */
	private static final long serialVersionUID = -7284471376973611169L;

	/**
	 * The constructor is protected, so only this class and its subclasses can create keys. The
	 * base constructor throws IllegalArgumentException for a null or empty name, or for a name
	 * already registered under ReasonKey. Adding a constant that reuses an existing name string
	 * therefore makes class initialisation fail with ExceptionInInitializerError.
	 */
	protected ReasonKey(String name) {
		// Registration happens inside this call, so each key becomes visible to getEnum and
		// iterator as soon as its field initialiser runs, and the keys register in textual order.
		super(name);
	}

	
	/**
	 * This key is registered first, so iterator returns it first. Declaration order in this class
	 * is iteration order: inserting a constant between existing ones shifts the position of every
	 * later key.
	 */
	@Description(title="Administrator not authorized to carry out attempted action")
	public static final ReasonKey INSUFFICIENT_PRIVILEGE = new ReasonKey("INSUFFICIENT_PRIVILEGE");

	/**
	 * This is the generic not-found key, kept apart from AUTHN_PRINCIPAL_NOT_FOUND,
	 * KM_KEY_NOT_FOUND and FILE_NOT_FOUND. getEnum never falls back from one of those names to
	 * this one.
	 */
	@Description(title="Data not found")
	public static final ReasonKey NOT_FOUND = new ReasonKey("NOT_FOUND");
	
	/**
	 * The AUTHN_ prefix is part of the name string. For example, getEnum("AUTHN_UNEXPECTED")
	 * returns this key while getEnum("UNEXPECTED") returns null.
	 */
	@Description(title="Unexpected error")
	public static final ReasonKey AUTHN_UNEXPECTED = new ReasonKey(
			"AUTHN_UNEXPECTED");

	@Description(title="Principal does not possess one or more authenticators")
	public static final ReasonKey AUTHN_MISSING_AUTHENTICATORS = new ReasonKey(
			"AUTHN_MISSING_AUTHENTICATORS");
	
	@Description(title="User is not enrolled for any of the allowed identity confirmation authentication methods")
	public static final ReasonKey AUTHN_SCM_NOT_CONFIGURED = new ReasonKey(
			"AUTHN_SCM_NOT_CONFIGURED");

	@Description(title="Authentication method disabled")
	public static final ReasonKey AUTHN_METHOD_DISABLED = new ReasonKey("AUTHN_METHOD_DISABLED");
	
	@Description(title="Principal locked out")
	public static final ReasonKey AUTHN_PRINCIPAL_LOCKED = new ReasonKey(
			"AUTHN_PRINCIPAL_LOCKED");

	@Description(title="Principal account disabled")
	public static final ReasonKey AUTHN_PRINCIPAL_DISABLED = new ReasonKey(
			"AUTHN_PRINCIPAL_DISABLED");

	@Description(title="Principal account disabled in external identity source")
	public static final ReasonKey AUTHN_PRINCIPAL_DISABLED_EXTERNALLY = new ReasonKey(
			"AUTHN_PRINCIPAL_DISABLED_EXTERNALLY");

	@Description(title="Principal account is in unlinked external identity source")
	public static final ReasonKey AUTHN_PRINCIPAL_UNLINKED_EXTERNALLY = new ReasonKey(
			"AUTHN_PRINCIPAL_UNLINKED_EXTERNALLY");

	@Description(title="Principal account expired")
	public static final ReasonKey AUTHN_PRINCIPAL_START_END_TIMES = new ReasonKey(
			"AUTHN_PRINCIPAL_START_END_TIMES");

	@Description(title="Principal account is expired in LDAP directory server")
	public static final ReasonKey AUTHN_PRINCIPAL_NATIVE_EXPIRED = new ReasonKey(
			"AUTHN_PRINCIPAL_NATIVE_EXPIRED");

	@Description(title="Principal not found")
	public static final ReasonKey AUTHN_PRINCIPAL_NOT_FOUND = new ReasonKey(
			"AUTHN_PRINCIPAL_NOT_FOUND");

	@Description(title="Duplicate principals found")
	public static final ReasonKey AUTHN_PRINCIPAL_DUPLICATE_FOUND = new ReasonKey(
			"AUTHN_PRINCIPAL_DUPLICATE_FOUND");

	@Description(title="Authentication method failed")
	public static final ReasonKey AUTHN_METHOD_FAILED = new ReasonKey("AUTHN_METHOD_FAILED");

	/**
	 * Success outcomes live in the same set as failures, so holding a ReasonKey does not by itself
	 * mean an operation failed. Callers have to compare against specific keys.
	 */
	@Description(title="Authentication method success")
	public static final ReasonKey AUTHN_METHOD_SUCCESS = new ReasonKey("AUTHN_METHOD_SUCCESS");
	
	
	/**
	 * Lookup is an exact hash-map match on the name, so getEnum("km_key_not_found") returns null
	 * rather than this key: case matters.
	 */
	@Description(title="Key not found")
	public static final ReasonKey KM_KEY_NOT_FOUND = new ReasonKey("KM_KEY_NOT_FOUND");

	@Description(title="Key name already bound")
	public static final ReasonKey KM_KEY_NAME_ALREADY_BOUND = new ReasonKey(
			"KM_KEY_NAME_ALREADY_BOUND");

	@Description(title="Bad authentication request")
	public static final ReasonKey AA_BAD_AUTHNREQUEST = new ReasonKey("AA_BAD_AUTHNREQUEST");

	/**
	 * This key is separate from AUTHN_UNEXPECTED and UNEXPECTED_LDAP_EXCEPTION, even though the
	 * titles are close. The choice between them is made only by which constant a caller passes.
	 */
	@Description(title="Unexpected exception caught")
	public static final ReasonKey UNEXPECTED_EXCEPTION = new ReasonKey("UNEXPECTED_EXCEPTION");
	
	
	@Description(title="Identity source is read only")
	public static final ReasonKey IDENTITY_SOURCE_IS_READONLY = new ReasonKey(
			"IDENTITY_SOURCE_IS_READONLY");
	
	@Description(title="Unexpected directory operation failure")
	public static final ReasonKey UNEXPECTED_LDAP_EXCEPTION = new ReasonKey(
			"UNEXPECTED_LDAP_EXCEPTION");
	
	@Description(title="Error setting group-to-group membership in Active Directory. Raising the domain functional level might resolve the problem")
	public static final ReasonKey ERROR_LINK_AD_GROUPS = new ReasonKey(
			"ERROR_LINK_AD_GROUPS");
	
	/**
	 * The size-limit and time-limit keys carry no limit values. A ReasonKey holds nothing but its
	 * name, so any numbers must travel alongside the key.
	 */
	@Description(title="Size limit exceeded")
	public static final ReasonKey SIZE_LIMIT_EXCEEDED_EXCEPTION = 
			new ReasonKey("SIZE_LIMIT_EXCEEDED_EXCEPTION");
	
	@Description(title="Time limit exceeded")
	public static final ReasonKey TIME_LIMIT_EXCEEDED_EXCEPTION = 
			new ReasonKey("TIME_LIMIT_EXCEEDED_EXCEPTION");


	/**
	 * The field name and the name string are identical here, as they are throughout this class. A
	 * field can therefore be turned into its lookup key with getName and back with getEnum, with
	 * no mapping table.
	 */
	@Description(title="Unable to publish event")
	public static final ReasonKey JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT = new ReasonKey(
			"JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT");

	@Description(title="Unable to process event")
	public static final ReasonKey JMS_UNABLE_TO_PROCESS_EVENT = new ReasonKey(
			"JMS_UNABLE_TO_PROCESS_EVENT");

	@Description(title="Unable to validate signature")
	public static final ReasonKey JMS_UNABLE_TO_VALIDATE_SIGNATURE = new ReasonKey(
			"JMS_UNABLE_TO_VALIDATE_SIGNATURE");

	@Description(title="Incorrect JMS message type")
	public static final ReasonKey JMS_INCORRECT_MESSAGE_TYPE = new ReasonKey(
			"JMS_INCORRECT_MESSAGE_TYPE");

	@Description(title="Unable to recreate event")
	public static final ReasonKey JMS_UNABLE_TO_RECREATE_EVENT = new ReasonKey(
			"JMS_UNABLE_TO_RECREATE_EVENT");

	@Description(title="JNDI lookup failed")
	public static final ReasonKey JMS_JNDI_LOOKUP_FAILED = new ReasonKey(
			"JMS_JNDI_LOOKUP_FAILED");

	@Description(title="JMS operation failed")
	public static final ReasonKey JMS_OPERATION_FAILED = new ReasonKey(
			"JMS_OPERATION_FAILED");

	@Description(title="Unable to create initial context")
	public static final ReasonKey JMS_UNABLE_TO_CREATE_INITIAL_CONTEXT = new ReasonKey(
			"JMS_UNABLE_TO_CREATE_INITIAL_CONTEXT");

	@Description(title="Unable to access bean instance")
	public static final ReasonKey JMS_UNABLE_TO_ACCESS_BEAN_INSTANCE = new ReasonKey(
			"JMS_UNABLE_TO_ACCESS_BEAN_INSTANCE");
	
	@Description(title="License check disabled")
	public static final ReasonKey LICENSE_CHECK_DISABLED =
			new ReasonKey("LICENSE_CHECK_DISABLED");

	/**
	 * From here on the modifiers read final static instead of static final. Java treats both
	 * orders the same, so nothing about registration or access changes.
	 */
	@Description(title="License missing for product")
	public final static ReasonKey LICENSE_MISSING_FOR_PRODUCT = new ReasonKey(
			"LICENSE_MISSING_FOR_PRODUCT");
	
	@Description(title="License missing strategies")
	public final static ReasonKey LICENSE_MISSING_STRATEGIES = new ReasonKey(
			"LICENSE_MISSING_STRATEGIES");

	@Description(title="Feature missing strategies")
	public final static ReasonKey FEATURE_MISSING_STRATEGIES = new ReasonKey(
			"FEATURE_MISSING_STRATEGIES");
	
	@Description(title="License strategy failed")
	public final static ReasonKey LICENSE_STRATEGY_FAILED = new ReasonKey(
			"LICENSE_STRATEGY_FAILED");
	
	@Description(title="Unable to load license strategy")
	public final static ReasonKey LICENSE_UNABLE_TO_LOAD_STRATEGY = new ReasonKey(
			"LICENSE_UNABLE_TO_LOAD_STRATEGY");
	
	@Description(title="License invalid")
	public final static ReasonKey LICENSE_INVALID = new ReasonKey(
			"LICENSE_INVALID");

	/**
	 * This title holds a non-ASCII apostrophe, so the source must be compiled with a matching
	 * source encoding for the text to come through intact.
	 */
	@Description(title="Unable to find IMS’s instance name")
	public final static ReasonKey HOME_INSTANCE_UNKNOWN = new ReasonKey(
			"HOME_INSTANCE_UNKNOWN");
	
	@Description(title="Unexpected database operation failure")
	public final static ReasonKey UNEXPECTED_DATABASE_OPERATION_FAILURE = new ReasonKey(
			"UNEXPECTED_DATABASE_OPERATION_FAILURE");
	
	/**
	 * An undefined configuration value and an invalid one (CONFIG_VALUE_INVALID below) are
	 * separate keys, so a missing setting can be told apart from a bad one by key alone.
	 */
	@Description(title="Configuration value undefined")
	public final static ReasonKey CONFIG_VALUE_NOT_DEFINED = new ReasonKey(
			"CONFIG_VALUE_NOT_DEFINED");
	
	@Description(title="Concurrent update")
	public final static ReasonKey CONCURRENT_UPDATE_FKEY = new ReasonKey(
			"CONCURRENT_UPDATE_FKEY");
	
	
	/**
	 * This key shares its title with NULL_POINTER_EXCEPTION, so titles can neither tell keys apart
	 * nor look one up. Only the name string passed to the constructor is unique.
	 */
	@Description(title="Null pointer exception")
	public final static ReasonKey CONFIGURATION_SERVICE_NULL = new ReasonKey(
			"CONFIGURATION_SERVICE_NULL");
	
	@Description(title="Configuration value invalid")
	public final static ReasonKey CONFIG_VALUE_INVALID = new ReasonKey(
			"CONFIG_VALUE_INVALID");
	
	@Description(title="Missing principal registration")
	public final static ReasonKey MISSING_PRINCIPAL_REGISTRATION = new ReasonKey(
			"MISSING_PRINCIPAL_REGISTRATION");

	@Description(title="Invalid condition")
	public final static ReasonKey INVALID_CONDITION_EXCEPTION = new ReasonKey(
			"INVALID_CONDITION_EXCEPTION");
	
	@Description(title="Null pointer exception")
	public final static ReasonKey NULL_POINTER_EXCEPTION = new ReasonKey(
			"NULL_POINTER_EXCEPTION");
	
	/**
	 * The replication setup and failure keys start here. Each is still a single instance, so a
	 * test such as key == ReasonKey.FAILED_ADD_REPLICA holds for values from getEnum or from
	 * deserialisation.
	 */
	@Description(title="Cannot attach primary site")
	public final static ReasonKey CANT_ATTACH_PRIMARY_SITE= new ReasonKey(
			"CANT_ATTACH_PRIMARY_SITE");
	
	@Description(title="Replication primary setup failed")
	public final static ReasonKey FAILED_SETUP_PRIMARY = new ReasonKey(
			"FAILED_SETUP_PRIMARY");
		
	@Description(title="Failed to add replica")
	public final static ReasonKey FAILED_ADD_REPLICA = new ReasonKey(
			"FAILED_ADD_REPLICA");
	
	@Description(title="Error reverting back to the previous state of replica configuration")
	public final static ReasonKey FAILED_REMOVE_CONFIGURATION = new ReasonKey(
			"FAILED_REMOVE_CONFIGURATION");
	
	@Description(title="Preparing primary for replica attachment failed")
	public final static ReasonKey FAILED_ATTACH_REPLICA = new ReasonKey(
			"FAILED_ATTACH_REPLICA");
	@Description(title="Failed to synchronize replication data")
	public final static ReasonKey FAILED_SYNCHRONIZE_REPLICA = new ReasonKey(
			"FAILED_SYNCHRONIZE_REPLICA");	
	
	@Description(title="Primary is not setup")
	public final static ReasonKey PRIMARY_DOES_NOT_EXISTS = new ReasonKey(
			"PRIMARY_DOES_NOT_EXISTS");
	
	@Description(title="Script generation failed")
	public final static ReasonKey SCRIPT_GENERATION_FAILED = new ReasonKey(
			"SCRIPT_GENERATION_FAILED");
	
	@Description(title="This site is waiting to be attached to the new primary")
	public final static ReasonKey SITE_IN_PROMOTED_MODE = new ReasonKey(
			"SITE_IN_PROMOTED_MODE");	
	
	@Description(title="The replica is currently detached from the primary due to primary promotion")
	public final static ReasonKey SITE_IN_ATTACHMENT_MODE = new ReasonKey(
			"SITE_IN_ATTACHMENT_MODE");
	
	/**
	 * This key and SITE_IN_ATTACHMENT_MODE carry nearly the same title but different names, so
	 * logged title text alone may not show which key was raised. The name is what separates them.
	 */
	@Description(title="Replica is currently detached from primary due to primary promotion")
	public final static ReasonKey SITE_NOT_IN_ATTACHMENT_PROCESS = new ReasonKey(
			"SITE_NOT_IN_ATTACHMENT_PROCESS");
	
	@Description(title="The site is already connected to the primary or the primary is not in promotion mode")
	public final static ReasonKey SITE_NOT_IN_ATTACHMENT_MODE = new ReasonKey(
			"SITE_NOT_IN_ATTACHMENT_MODE");
	
	@Description(title="Error generating data file")
	public final static ReasonKey FAILED_GENERATING_DATA = new ReasonKey(
			"FAILED_GENERATING_DATA");
	
	@Description(title="Promotion of a new primary site failed")
	public final static ReasonKey FAILED_PROMOTION = new ReasonKey(
			"FAILED_PROMOTION");
	
	@Description(title="Sites do not exists in the replication system")
	public final static ReasonKey SYSTEM_DOES_NOT_EXISTS = new ReasonKey(
			"SYSTEM_DOES_NOT_EXISTS");

	@Description(title="Data files do not exists in the database system")
	public final static ReasonKey DATA_FILE_DOES_NOT_EXISTS = new ReasonKey(
			"DATA_FILE_DOES_NOT_EXISTS");

	@Description(title="Log files do not exists in the database system")
	public final static ReasonKey LOG_FILE_DOES_NOT_EXISTS = new ReasonKey(
			"LOG_FILE_DOES_NOT_EXISTS");
	
	@Description(title="Invalid recipient addresses")
	public final static ReasonKey INVALID_RECIPIENT_ADDRESSES = new ReasonKey(
			"INVALID_RECIPIENT_ADDRESSES");
	
	@Description(title="SMTP username/password not specified or invalid")
	public final static ReasonKey MISSING_SMTP_CREDENTIALS = new ReasonKey(
			"MISSING_SMTP_CREDENTIALS");
	
	@Description(title="Unable to connect to the SMTP server. SMTP is not configured for this instance or configuration is invalid")
	public final static ReasonKey SMTP_NOT_CONFIGURED = new ReasonKey(
			"SMTP_NOT_CONFIGURED");
	
	@Description(title="Invalid message arguments")
	public final static ReasonKey SMTP_INVALID_ARGUMENTS = new ReasonKey(
			"SMTP_INVALID_ARGUMENTS");
	
	@Description(title="SMTP server returned error. Check the server command and return code")
	public final static ReasonKey SMTP_SERVER_ERROR = new ReasonKey(
			"SMTP_SERVER_ERROR");

	@Description(title="Invalid configuration value for 'ims.mail.transport.protocol'")
	public final static ReasonKey INVALID_MAIL_PROTOCOL = new ReasonKey(
			"INVALID_MAIL_PROTOCOL");
	
	@Description(title="Command target creation failed unexpectedly")
	public final static ReasonKey CREATE_COMMAND_TARGET_FAILED_UNEXPECTEDLY = new ReasonKey(
			"CREATE_COMMAND_TARGET_FAILED_UNEXPECTEDLY");

	
	@Description(title="Computed signature does not match the stored signature")
	public final static ReasonKey SIGNATURE_MISMATCH = new ReasonKey(
			"SIGNATURE_MISMATCH");
	
	@Description(title="Multiple principals have same exuid")
	public final static ReasonKey MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID = new ReasonKey(
			"MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID");
	
	/**
	 * Lookups must use this name exactly as written, PRINCIPAL_WITH_INVALID_VAUE_FOR_EXUID.
	 * getEnum does no fuzzy, prefix or case-insensitive matching.
	 */
	@Description(title="Principal has invalid value for EXUID in the directory server")
	public final static ReasonKey PRINCIPAL_WITH_INVALID_VAUE_FOR_EXUID = new ReasonKey(
			"PRINCIPAL_WITH_INVALID_VAUE_FOR_EXUID");
	
	@Description(title="LDAP principal's system attributes needed updating")
	public final static ReasonKey UPDATE_LDAP_PRINCIPAL_SYSTEM_ATTRS = new ReasonKey(
			"UPDATE_LDAP_PRINCIPAL_SYSTEM_ATTRS");
	
	@Description(title="LDAP principal's identity source key needed updating")
	public final static ReasonKey UPDATE_LDAP_PRINCIPAL_DN = new ReasonKey(
			"UPDATE_LDAP_PRINCIPAL_DN");
	
	@Description(title="LDAP principal moved to a different identity source; identity source id has been updated")
	public final static ReasonKey UPDATE_PRINCIPAL_IDENTITY_SOURCE = new ReasonKey(
			"UPDATE_PRINCIPAL_IDENTITY_SOURCE");
	
	@Description(title="Signature of the log entry is missing")
	public final static ReasonKey MISSING_SIGNATURE = new ReasonKey(
			"MISSING_SIGNATURE");
	
	@Description(title="Cannot add a duplicate entry")
	public final static ReasonKey DUPLICATE_ENTRY_EXISTS = new ReasonKey(
			"DUPLICATE_ENTRY_EXISTS");
	
	@Description(title="Transaction rolled back")
	public final static ReasonKey TRANSACTION_ROLLBACK = new ReasonKey(
			"TRANSACTION_ROLLBACK");
	
	@Description(title="Malformed security question answers string")
	public final static ReasonKey MALFORMED_SECURITY_QUES_STRING = new ReasonKey(
			"MALFORMED_SECURITY_QUES_STRING");
	
	@Description(title="Security question answer has length of zero after normalization")
	public final static ReasonKey INVALID_SECURITY_QUES_ANSWER = new ReasonKey(
			"INVALID_SECURITY_QUES_ANSWER");
	
	@Description(title="Invalid attribute value for type")
	public final static ReasonKey INVALID_ATTRIBUTE_VALUE = new ReasonKey(
			"INVALID_ATTRIBUTE_VALUE");
	
	@Description(title="Identity source's principal object class string is invalid")
	public final static ReasonKey INVALID_PRINCIPAL_OBJECT_CLASSES = new ReasonKey(
			"INVALID_PRINCIPAL_OBJECT_CLASSES");
	
	@Description(title="Identity source's group object class string is invalid")
	public final static ReasonKey INVALID_GROUP_OBJECT_CLASSES = new ReasonKey(
			"INVALID_GROUP_OBJECT_CLASSES");
	
	@Description(title="The user does not have a User ID")
	public final static ReasonKey NO_USER_ID = new ReasonKey(
			"NO_USER_ID");
	
	@Description(title="LDAP connection pool is not initialized correctly")
	public final static ReasonKey CONNECTION_POOL_NOT_INITIALIZED = new ReasonKey(
			"CONNECTION_POOL_NOT_INITIALIZED");

	@Description(title="Unable to connect to LDAP Identity Source")
	public final static ReasonKey LDAP_CONNECTION_FAILED = new ReasonKey(
			"LDAP_CONNECTION_FAILED");

	@Description(title="User is not a super administrator. User does not have privileges to perform this action")
	public final static ReasonKey USER_NOT_SUPER_ADMIN = new ReasonKey(
			"USER_NOT_SUPER_ADMIN");

	@Description(title="Specified user already exists")
	public final static ReasonKey USER_EXISTS = new ReasonKey(
			"USER_EXISTS");

	@Description(title="Specified user does not exist")
	public final static ReasonKey USER_DOES_NOT_EXIST = new ReasonKey(
			"USER_DOES_NOT_EXIST");

	/**
	 * Refusing to delete the last user overall and refusing to delete the last user of a group are
	 * separate keys, so the key alone tells which limit blocked the delete.
	 */
	@Description(title="Delete of last user is not permitted")
	public final static ReasonKey DELETE_LAST_USER_DENIED = new ReasonKey(
			"DELETE_LAST_USER_DENIED");

	@Description(title="Group is configured to have at least one member. Cannot delete the last member user")
	public final static ReasonKey DELETE_LAST_GROUP_USER_DENIED = new ReasonKey(
			"DELETE_LAST_GROUP_USER_DENIED");
	
	@Description(title="Failed to synchronize the encrypted file and the database")
	public final static ReasonKey SYNC_PROPERTIES_FAILED = new ReasonKey(
			"SYNC_PROPERTIES_FAILED");
	
	@Description(title="Failed to read the encrypted file")
	public final static ReasonKey READ_ENCRYPTED_FILE_FAILED = new ReasonKey(
			"READ_ENCRYPTED_FILE_FAILED");

	@Description(title="Failed to parse date in file")
	public final static ReasonKey PARSE_FILE_DATE_FAILED= new ReasonKey(
			"PARSE_FILE_DATE_FAILED");

	@Description(title="Failed to decrypt the encrypted file")
	public final static ReasonKey DECRYPT_FILE_FAILED = new ReasonKey(
			"DECRYPT_FILE_FAILED");
	
	@Description(title="Cannot use the database information, ignoring it")
	public final static ReasonKey USE_DATABASE_INFO_FAILED = new ReasonKey(
			"USE_DATABASE_INFO_FAILED");

	@Description(title="Failed to parse date in database, ignoring it")
	public final static ReasonKey PARSE_DATABASE_DATE_FAILED = new ReasonKey(
			"PARSE_DATABASE_DATE_FAILED");

	/**
	 * The six REPLICATION_LINK_STATUS_ keys are declared one after another. iterator returns them
	 * as one run in this order: blocked, broken, complete, in progress, unreachable, unknown.
	 */
	@Description(title="Replication is blocked")
	public final static ReasonKey REPLICATION_LINK_STATUS_BLOCKED = new ReasonKey(
			"REPLICATION_LINK_STATUS_BLOCKED");
	
	@Description(title="Replication is broken")
	public final static ReasonKey REPLICATION_LINK_STATUS_BROKEN = new ReasonKey(
			"REPLICATION_LINK_STATUS_BROKEN");
	
	@Description(title="Replication is complete")
	public final static ReasonKey REPLICATION_LINK_STATUS_COMPLETE = new ReasonKey(
			"REPLICATION_LINK_STATUS_COMPLETE");
	
	@Description(title="Replication is in progress")
	public final static ReasonKey REPLICATION_LINK_STATUS_IN_PROGRESS = new ReasonKey(
			"REPLICATION_LINK_STATUS_IN_PROGRESS");
	
	@Description(title="Network connection is broken")
	public final static ReasonKey REPLICATION_LINK_STATUS_UNREACHABLE = new ReasonKey(
			"REPLICATION_LINK_STATUS_UNREACHABLE");
	
	@Description(title="Replication status is unknown")
	public final static ReasonKey REPLICATION_LINK_STATUS_UNKNOWN = new ReasonKey(
			"REPLICATION_LINK_STATUS_UNKNOWN");
	
	
	/**
	 * Archive-log usage is reported as three keys, full, high and low, declared from most to least
	 * severe. The keys themselves carry no percentage or threshold.
	 */
	@Description(title="Replication archive logs for this site are full")
	public final static ReasonKey REPLICATION_ARCHIVE_LOG_USAGE_FULL = new ReasonKey(
			"REPLICATION_ARCHIVE_LOG_USAGE_FULL");	
	
	@Description(title="Replication archive log disk usage for this site is high")
	public final static ReasonKey REPLICATION_ARCHIVE_LOG_USAGE_HIGH = new ReasonKey(
			"REPLICATION_ARCHIVE_LOG_USAGE_HIGH");

	
	@Description(title="Replication archive log disk usage for this site is acceptable")
	public final static ReasonKey REPLICATION_ARCHIVE_LOG_USAGE_LOW = new ReasonKey(
			"REPLICATION_ARCHIVE_LOG_USAGE_LOW");	

	@Description(title="Primary snapshot restore detected")
	public final static ReasonKey PRIMARY_SNAPSHOT_RESTORE_DETECTED = new ReasonKey(
			"PRIMARY_SNAPSHOT_RESTORE_DETECTED");
	
	@Description(title="Replica snapshot restore detected")
	public final static ReasonKey REPLICA_SNAPSHOT_RESTORE_DETECTED = new ReasonKey(
			"REPLICA_SNAPSHOT_RESTORE_DETECTED");
	
	@Description(title="Failed to save the secrets file")
	public final static ReasonKey SAVING_SECRETS_FILE_ERROR = new ReasonKey(
			"SAVING_SECRETS_FILE_ERROR");
	
	@Description(title="Invalid Database backup File Path")
	public final static ReasonKey DB_BACKUP_INVALID_FILE_ARG = new ReasonKey(
			"DB_BACKUP_INVALID_FILE_ARG");

	/**
	 * This name string ends in UNKNOW exactly as the field does, and it differs from
	 * LDAP_CONNECTION_FAILED. Both names must be used verbatim with getEnum.
	 */
	@Description(title="Unexpected issue in connecting to Identity source")
	public final static ReasonKey LDAP_CONNECTION_FAILED_UNKNOW = 
			new ReasonKey("LDAP_CONNECTION_FAILED_UNKNOW");
	
	@Description(title="Unable to reach any of the identity sources")
	public final static ReasonKey UNABLE_TO_REACH_ALL_IS = new ReasonKey(
			"UNABLE_TO_REACH_ALL_IS");

	@Description(title="Too many unresolvable users found")
	public final static ReasonKey ORPHAN_USER_LIMIT_HIT = new ReasonKey(
			"ORPHAN_USER_LIMIT_HIT");
	
	@Description(title="Identity source configuration may have changed.")
	public final static ReasonKey IDENTITY_SOURCE_LDAP_CONFIG_CHANGED = new ReasonKey(
			"IDENTITY_SOURCE_LDAP_CONFIG_CHANGED");
	
	@Description(title="System could not track user move across Identity Sources because the queue holding requests is full")
	public final static ReasonKey TRACK_PRINCIPAL_MOVE_QUEUE_LIMIT_REACHED = new ReasonKey(
			"TRACK_PRINCIPAL_MOVE_QUEUE_LIMIT_REACHED");
	
	@Description(title="System could not find the user across Identity Sources")
	public final static ReasonKey FIND_PRINCIPAL_ACROSS_IDENTITYSOURCE_FAILED = new ReasonKey(
			"FIND_PRINCIPAL_ACROSS_IDENTITYSOURCE_FAILED");

	@Description(title="System could not start the service specified")
	public final static ReasonKey START_SERVICE_FAILED = new ReasonKey(
			"START_SERVICE_FAILED");
	
	@Description(title="System could not stop the service specified")
	public final static ReasonKey STOP_SERVICE_FAILED = new ReasonKey(
			"STOP_SERVICE_FAILED");
	
	@Description(title="Assertion failed")
	public final static ReasonKey ASSERTION_FAILED = new ReasonKey(
			"ASSERTION_FAILED");
	
	@Description(title="License limit exceeded")
	public final static ReasonKey LICENSE_LIMIT_EXCEEDED = new ReasonKey(
			"LICENSE_LIMIT_EXCEEDED");

	@Description(title="License feature missing")
	public final static ReasonKey LICENSE_FEATURE_MISSING = new ReasonKey(
			"LICENSE_FEATURE_MISSING");
	
	@Description(title="Invalid RBA response")
	public final static ReasonKey RBA_RESPONSE_INVALID = new ReasonKey(
			"RBA_RESPONSE_INVALID");
	
	/**
	 * The two success keys that depend on identity confirmation sit apart from
	 * AUTHN_METHOD_SUCCESS. Code that matches success must test each of these keys; nothing groups
	 * them except the name prefix.
	 */
	@Description(title="Authentication succeeded without requiring Identity Confirmation Method")
	public final static ReasonKey AUTHN_METHOD_SUCCESS_NO_ICM= new ReasonKey(
			"AUTHN_METHOD_SUCCESS_NO_ICM");

	@Description(title="Authentication succeeded after Identity Confirmation Method")
	public final static ReasonKey AUTHN_METHOD_SUCCESS_WITH_ICM= new ReasonKey(
			"AUTHN_METHOD_SUCCESS_WITH_ICM");
	
	@Description(title="Cannot contact primary instance to update the user.")
	public final static ReasonKey TRACK_USER_MOVE_IN_REPLICA_FAILED_REACHING_PRIMARY = new ReasonKey(
			"TRACK_USER_MOVE_IN_REPLICA_FAILED_REACHING_PRIMARY");
	
	@Description(title="Unable to find primary instance's GUID")
	public final static ReasonKey PRIMARY_INSTANCE_UNKNOWN = new ReasonKey(
			"PRIMARY_INSTANCE_UNKNOWN");
	
	@Description(title="Unable to find user in the directory server.")
	public final static ReasonKey UNABLE_TO_FIND_USER_IN_DIRECTORY_SERVER = new ReasonKey(
			"UNABLE_TO_FIND_USER_IN_DIRECTORY_SERVER");
	
	@Description(title="Some of the data supplied exceeded storage capacity")
	public final static ReasonKey DATA_TOO_LONG = new ReasonKey(
			"DATA_TOO_LONG");
	
	@Description(title="Failed to create backup due to insufficient Disk space")
	public final static ReasonKey BACKUP_FAILED_DISK_SPACE = new ReasonKey(
			"BACKUP_FAILED_DISK_SPACE");
	
	@Description(title="The authentication request was routed thorugh a load balancer that doesn't match the Load balancer defined in the system")
	public final static ReasonKey UNTRUSTED_PROXY_SERVER = new ReasonKey(
			"UNTRUSTED_PROXY_SERVER");
	
	@Description(title="The file encoding specified is not supported by the system")
	public final static ReasonKey INVALID_FILE_ENCODING = new ReasonKey(
			"INVALID_FILE_ENCODING");
	
	@Description(title="The file specified could not be deleted")
	public final static ReasonKey UNABLE_TO_DELETE_FILE = new ReasonKey(
			"UNABLE_TO_DELETE_FILE");
	
	@Description(title="The file specified could not be found")
	public final static ReasonKey FILE_NOT_FOUND = new ReasonKey(
			"FILE_NOT_FOUND");
	
	@Description(title="The configured file service upload directory is invalid")
	public final static ReasonKey FILE_SERVICE_UPLOAD_DIRECTORY_INVALID = new ReasonKey(
			"FILE_SERVICE_UPLOAD_DIRECTORY_INVALID");
	
	@Description(title="The file handle specified does not belong to a previously uploaded file")
	public final static ReasonKey FILE_SERVICE_INVALID_HANDLE = new ReasonKey(
			"FILE_SERVICE_INVALID_HANDLE");
	
	@Description(title="Failed to update cache")
	public final static ReasonKey FAILED_UPDATE_CACHE = new ReasonKey(
			"FAILED_UPDATE_CACHE");
	
	@Description(title="Due to a database connection problem, the system was unable to complete the batch job.")
	public final static ReasonKey BATCH_JOB_INVALID_IN_PROGRESS_STATE = new ReasonKey(
			"BATCH_JOB_INVALID_IN_PROGRESS_STATE");
	
	/**
	 * The allowed time difference is not part of the key. This constant only names the outcome
	 * once a limit has been exceeded.
	 */
	@Description(title="Time difference between webtier and biz-tier server is more than configured.")
	public final static ReasonKey WEBTIER_BIZTIER_TIME_NOT_IN_SYNC = new ReasonKey(
			"WEBTIER_BIZTIER_TIME_NOT_IN_SYNC");
	
	@Description(title="Failed to copy audit logs from the external database")
	public final static ReasonKey COPY_DATABASE_LOGS_FAILED= new ReasonKey(
			"COPY_DATABASE_LOGS_FAILED");

	@Description(title="Password changes can only be performed over a secure (ldaps://) LDAP connection")
	public final static ReasonKey NEEDS_LDAPS_CONNECTION_FOR_PASSWORD_CHANGE= new ReasonKey(
			"NEEDS_LDAPS_CONNECTION_FOR_PASSWORD_CHANGE");

	/**
	 * This key records a completed export, not a failure, which again shows that the set mixes
	 * outcomes and only the specific key tells which.
	 */
	@Description(title="Successfully exported")
	public final static ReasonKey SECRETS_EXPORTED= new ReasonKey(
			"SECRETS_EXPORTED");
	
	@Description(title="Promotion for maintenance failed.")
	public final static ReasonKey PLANNED_PROMOTION_TASKS_FAILURES= new ReasonKey(
			"PLANNED_PROMOTION_TASKS_FAILURES");
	
	@Description(title="Promotion for maintenance completed with one or more warnings.")
	public final static ReasonKey PLANNED_PROMOTION_TASKS_WARNINGS= new ReasonKey(
			"PLANNED_PROMOTION_TASKS_WARNINGS");
	
	@Description(title="Password must be changed and identity source is read-only")
	public final static ReasonKey NEEDS_LDAPS_CONNECTION_FOR_EXPIRED_PASSWORD_CHANGE= new ReasonKey(
			"NEEDS_LDAPS_CONNECTION_FOR_EXPIRED_PASSWORD_CHANGE");

	@Description(title="Authentication and password change successful")
	public final static ReasonKey AUTHN_PRINCIPAL_PWD_CHANGED_SUCCESS= new ReasonKey(
			"AUTHN_PRINCIPAL_PWD_CHANGED_SUCCESS");
	
	/**
	 * Passing and failing self-tests are two keys rather than one key with a flag, because a
	 * ReasonKey holds no state beyond its name.
	 */
	@Description(title="FIPS Self-tests passed successfully")
	public final static ReasonKey FIPS_SELF_TESTS_PASSED= new ReasonKey(
			"FIPS_SELF_TESTS_PASSED");

	@Description(title="FIPS Self-tests failed or module is not operational.")
	public final static ReasonKey FIPS_SELF_TESTS_FAILED= new ReasonKey(
			"FIPS_SELF_TESTS_FAILED");

	@Description(title="Replication conflict: the replicated change was resolved against the local data")
	public final static ReasonKey REPLICATION_CONFLICT= new ReasonKey(
			"REPLICATION_CONFLICT");

	/**
	 * This is the last declared key, so iterator returns it last. A constant appended below
	 * becomes the new last element without moving any earlier one.
	 */
	@Description(title="Replication conflict: the replicated and local changes carry the same timestamp")
	public final static ReasonKey REPLICATION_SAME_TIMESTAMP= new ReasonKey(
			"REPLICATION_SAME_TIMESTAMP");

	/**
	 * Delegates to the base class's per-class list and returns a raw iterator over the keys
	 * registered under ReasonKey, in creation order. The list is unmodifiable, so remove throws
	 * UnsupportedOperationException. Calling this static method initialises the class first, so
	 * every constant above is already registered.
	 */
	public static Iterator iterator() {
		return iterator(ReasonKey.class);
	}

	/**
	 * Returns the registered key whose name equals enumName exactly, or null when no key has that
	 * name or enumName is null. For example, getEnum("LICENSE_INVALID") returns LICENSE_INVALID,
	 * while "LICENSE_INVALID " with a trailing space returns null. The cast cannot fail, because
	 * only ReasonKey instances are registered under ReasonKey.class.
	 */
	public final static ReasonKey getEnum(java.lang.String enumName) {
		return (ReasonKey) getEnum(ReasonKey.class, enumName);
	}

	/**
	 * Reports ReasonKey as the enum class for every instance, including any subclass instance, and
	 * final stops subclasses from changing that. Such instances therefore register in, iterate
	 * with and compare against the ReasonKey set instead of forming a separate set keyed by the
	 * subclass.
	 */
	public final java.lang.Class<?> getEnumClass() {
		return ReasonKey.class;
	}
	
}
