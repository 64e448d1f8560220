package com.rsa.authmgr.internal.common;

import com.rsa.ims.logging.auditsys.ReasonKey;

/**
 * The reasons that the authentication manager gives in its audit records, added to those of ReasonKey
 * (they share its registry, so a name here must not repeat one there; the keys that
 * ReasonKey already holds are reached through it).
 */
public class AMReasonKey extends ReasonKey {

    /**
     * Fixed at 1 so that serialized keys stay readable after recompiling; changing it makes
     * instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Protected, so keys are made only here or in subclasses, never ad hoc by callers. The string,
     * not the field name, is the key passed to ReasonKey.
     */
    protected AMReasonKey(String key) {
        super(key);
    }

    /**
     * Each constant's string equals its field name, and the constants are kept in ASCII order of
     * that name. Keep both when adding one: copy the name into the string exactly, and check that
     * neither ReasonKey nor this class already holds it.
     */
    public static final ReasonKey ADJUDICATOR_FAILURE = new AMReasonKey("ADJUDICATOR_FAILURE");
    public static final ReasonKey AGENTMGT_AGENT_CONCURRENT_UPDATE = new AMReasonKey("AGENTMGT_AGENT_CONCURRENT_UPDATE");
    public static final ReasonKey AGENT_ACCESS_CHECK_FAILED_NO_ASSOCIATED_GROUP = new AMReasonKey("AGENT_ACCESS_CHECK_FAILED_NO_ASSOCIATED_GROUP");
    public static final ReasonKey AGENT_ACCESS_CHECK_FAILED_NO_TRUSTED_USER_GROUP = new AMReasonKey("AGENT_ACCESS_CHECK_FAILED_NO_TRUSTED_USER_GROUP");
    public static final ReasonKey AGENT_ACCESS_CHECK_FAILED_REMOTE_P_TIME_RESTR = new AMReasonKey("AGENT_ACCESS_CHECK_FAILED_REMOTE_P_TIME_RESTR");
    public static final ReasonKey AM_AGENT_CONFIG_INSUFFICIENT_PRIVILEGE = new AMReasonKey("AM_AGENT_CONFIG_INSUFFICIENT_PRIVILEGE");
    public static final ReasonKey AM_APSLIST_CANNOT_CHANGE_INSTANCE = new AMReasonKey("AM_APSLIST_CANNOT_CHANGE_INSTANCE");
    public static final ReasonKey AM_APSLIST_MULT_PER_INSTANCE = new AMReasonKey("AM_APSLIST_MULT_PER_INSTANCE");
    public static final ReasonKey AM_APSLIST_SERVER_NOT_REFERENCED = new AMReasonKey("AM_APSLIST_SERVER_NOT_REFERENCED");
    public static final ReasonKey AM_APS_CANNOT_CHANGE_INSTANCE = new AMReasonKey("AM_APS_CANNOT_CHANGE_INSTANCE");
    public static final ReasonKey AM_APS_CANNOT_MOVE_HOST = new AMReasonKey("AM_APS_CANNOT_MOVE_HOST");
    public static final ReasonKey AM_BEAN_CONVERT_ILLEGAL_ACCESS = new AMReasonKey("AM_BEAN_CONVERT_ILLEGAL_ACCESS");
    public static final ReasonKey AM_BEAN_CONVERT_ILLEGAL_ARGUMENT = new AMReasonKey("AM_BEAN_CONVERT_ILLEGAL_ARGUMENT");
    public static final ReasonKey AM_BEAN_CONVERT_INVOCATION_TARGET = new AMReasonKey("AM_BEAN_CONVERT_INVOCATION_TARGET");
    public static final ReasonKey AM_BEAN_CONVERT_NO_SUCH_METHOD = new AMReasonKey("AM_BEAN_CONVERT_NO_SUCH_METHOD");
    /**
     * Failures of the token import job. These differ by the kind of exception met, so a new catch
     * branch should get its own key rather than reuse one of these.
     */
    public static final ReasonKey AM_IMPORT_TOKEN_JOB_OVERWRITE_TOKEN_ERROR = new AMReasonKey("AM_IMPORT_TOKEN_JOB_OVERWRITE_TOKEN_ERROR");
    public static final ReasonKey AM_IMPORT_TOKEN_JOB_UNEXPECTED_CREATE_TOKEN_FAILURE = new AMReasonKey("AM_IMPORT_TOKEN_JOB_UNEXPECTED_CREATE_TOKEN_FAILURE");
    public static final ReasonKey AM_IMPORT_TOKEN_JOB_UNEXPECTED_DATASTORE_EXCEPTION = new AMReasonKey("AM_IMPORT_TOKEN_JOB_UNEXPECTED_DATASTORE_EXCEPTION");
    public static final ReasonKey AM_IMPORT_TOKEN_JOB_UNEXPECTED_SYSTEM_EXCEPTION = new AMReasonKey("AM_IMPORT_TOKEN_JOB_UNEXPECTED_SYSTEM_EXCEPTION");
    /**
     * Skipped imports: the plain key and one per cause. A skip with a cause that none of these
     * names falls back to the plain key.
     */
    public static final ReasonKey AM_IMPORT_TOKEN_SKIPPED = new AMReasonKey("AM_IMPORT_TOKEN_SKIPPED");
    public static final ReasonKey AM_IMPORT_TOKEN_SKIPPED_ADMIN = new AMReasonKey("AM_IMPORT_TOKEN_SKIPPED_ADMIN");
    public static final ReasonKey AM_IMPORT_TOKEN_SKIPPED_IGNORE_MODE = new AMReasonKey("AM_IMPORT_TOKEN_SKIPPED_IGNORE_MODE");
    public static final ReasonKey AM_IMPORT_TOKEN_SKIPPED_PRIV = new AMReasonKey("AM_IMPORT_TOKEN_SKIPPED_PRIV");
    public static final ReasonKey AM_IMPORT_TOKEN_SKIPPED_REALM = new AMReasonKey("AM_IMPORT_TOKEN_SKIPPED_REALM");
    public static final ReasonKey AM_IMPORT_TOKEN_SKIPPED_REPLACEMENT = new AMReasonKey("AM_IMPORT_TOKEN_SKIPPED_REPLACEMENT");
    public static final ReasonKey AM_IMPORT_TOKEN_XML_DATA_CORRUPT = new AMReasonKey("AM_IMPORT_TOKEN_XML_DATA_CORRUPT");
    public static final ReasonKey AM_LICENSE_VIOLATION = new AMReasonKey("AM_LICENSE_VIOLATION");
    public static final ReasonKey AM_LOAD_RADIUS_SERVER_CONFIG_FAILED = new AMReasonKey("AM_LOAD_RADIUS_SERVER_CONFIG_FAILED");
    public static final ReasonKey AM_OFFLINE_AUTHN_POLICY_CANNOT_UPDATE_CONCURRENTLY = new AMReasonKey("AM_OFFLINE_AUTHN_POLICY_CANNOT_UPDATE_CONCURRENTLY");
    public static final ReasonKey AM_OFFLINE_AUTHN_POLICY_INVALID_ARG = new AMReasonKey("AM_OFFLINE_AUTHN_POLICY_INVALID_ARG");
    public static final ReasonKey AM_OFFLINE_POLICY_REALM_DEFAULT_NOT_FOUND = new AMReasonKey("AM_OFFLINE_POLICY_REALM_DEFAULT_NOT_FOUND");
    public static final ReasonKey AM_RADIUS_SERVER_CONFIG_DELETE_FAILED = new AMReasonKey("AM_RADIUS_SERVER_CONFIG_DELETE_FAILED");
    public static final ReasonKey AM_RADIUS_SERVER_CONFIG_DELETE_SUCCESS = new AMReasonKey("AM_RADIUS_SERVER_CONFIG_DELETE_SUCCESS");
    public static final ReasonKey AM_RADIUS_SERVICE_RESTART_FAILED = new AMReasonKey("AM_RADIUS_SERVICE_RESTART_FAILED");
    public static final ReasonKey AM_RADIUS_SERVICE_RESTART_SUCCESS = new AMReasonKey("AM_RADIUS_SERVICE_RESTART_SUCCESS");
    public static final ReasonKey AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE = new AMReasonKey("AM_TOKEN_POLICY_INSUFFICIENT_PRIVILEGE");
    public static final ReasonKey AM_TOKEN_POLICY_REALM_DEFAULT_NOT_FOUND = new AMReasonKey("AM_TOKEN_POLICY_REALM_DEFAULT_NOT_FOUND");
    public static final ReasonKey AM_UNEXPECTED_PROBLEM_LOCATING_AM_PRINCIPAL_ENTRY = new AMReasonKey("AM_UNEXPECTED_PROBLEM_LOCATING_AM_PRINCIPAL_ENTRY");
    public static final ReasonKey AUTHMGR_SD_PREDELETE_VALIDATION_FAILED = new AMReasonKey("AUTHMGR_SD_PREDELETE_VALIDATION_FAILED");
    public static final ReasonKey AUTHMGR_TRUST_PREDELETE_VALIDATION_FAILED = new AMReasonKey("AUTHMGR_TRUST_PREDELETE_VALIDATION_FAILED");
    /**
     * Failures while resolving a principal through aliases: none found, found with no principal,
     * principal not registered, parameters missing, or more than one match.
     */
    public static final ReasonKey AUTH_ALIASES_NOT_FOUND = new AMReasonKey("AUTH_ALIASES_NOT_FOUND");
    public static final ReasonKey AUTH_ALIAS_FOUND_NO_PRINCIPAL = new AMReasonKey("AUTH_ALIAS_FOUND_NO_PRINCIPAL");
    public static final ReasonKey AUTH_ALIAS_FOUND_PRINCIPAL_NOT_REGISTERED = new AMReasonKey("AUTH_ALIAS_FOUND_PRINCIPAL_NOT_REGISTERED");
    public static final ReasonKey AUTH_ALIAS_RESOLUTION_PARAMETERS_MISSING = new AMReasonKey("AUTH_ALIAS_RESOLUTION_PARAMETERS_MISSING");
    public static final ReasonKey AUTH_AMBIGUOUS_ALIASES = new AMReasonKey("AUTH_AMBIGUOUS_ALIASES");
    public static final ReasonKey AUTH_MULTIPLE_REGISTERED_PRINCIPALS = new AMReasonKey("AUTH_MULTIPLE_REGISTERED_PRINCIPALS");
    public static final ReasonKey AUTH_RESOLUTION_FAILED_BY_ID_ALIAS = new AMReasonKey("AUTH_RESOLUTION_FAILED_BY_ID_ALIAS");
    /**
     * These three keys are the reasons why an activation of a BCO is refused.
     */
    public static final ReasonKey BCO_ALREADY_ACTIVATED = new AMReasonKey("BCO_ALREADY_ACTIVATED");
    public static final ReasonKey BCO_EXPIRED = new AMReasonKey("BCO_EXPIRED");
    public static final ReasonKey BCO_NO_ACTIVATIONS = new AMReasonKey("BCO_NO_ACTIVATIONS");
    /**
     * RADIUS keys sit throughout the list by their prefix, not together.
     */
    public static final ReasonKey CANNOT_DISABLE_REPLICATION_FOR_RADIUS_SERVER = new AMReasonKey("CANNOT_DISABLE_REPLICATION_FOR_RADIUS_SERVER");
    public static final ReasonKey DATA_EXPORT_FILE_ALREADY_EXISTS = new AMReasonKey("DATA_EXPORT_FILE_ALREADY_EXISTS");
    public static final ReasonKey DATA_EXPORT_SUPER_ADMIN_REQUIRED = new AMReasonKey("DATA_EXPORT_SUPER_ADMIN_REQUIRED");
    public static final ReasonKey DATA_IMPORT_SUPER_ADMIN_REQUIRED = new AMReasonKey("DATA_IMPORT_SUPER_ADMIN_REQUIRED");
    public static final ReasonKey DATA_NOT_FOUND_EXCEPTION = new AMReasonKey("DATA_NOT_FOUND_EXCEPTION");
    public static final ReasonKey DOWNLOAD_EXPORT_DATA_SUPER_ADMIN_REQUIRED = new AMReasonKey("DOWNLOAD_EXPORT_DATA_SUPER_ADMIN_REQUIRED");
    public static final ReasonKey INVALID_ARGUMENT_EXCEPTION = new AMReasonKey("INVALID_ARGUMENT_EXCEPTION");
    public static final ReasonKey INVALID_RADIUS_REPLICATION_STATE = new AMReasonKey("INVALID_RADIUS_REPLICATION_STATE");
    /**
     * The string matches the field name exactly, spelling included; changing either alone breaks
     * the rule above.
     */
    public static final ReasonKey PING_TO_PRIMARY_RADIUS_SEREVR_FAILED = new AMReasonKey("PING_TO_PRIMARY_RADIUS_SEREVR_FAILED");
    /**
     * PIN-unblock and PUK failures: one key per exception kind, so a handler maps each exception
     * to its own key.
     */
    public static final ReasonKey PIN_UNBLOCK_INVALID_ARGUMENT = new AMReasonKey("PIN_UNBLOCK_INVALID_ARGUMENT");
    public static final ReasonKey PIN_UNBLOCK_JSAFE_EXCEPTION = new AMReasonKey("PIN_UNBLOCK_JSAFE_EXCEPTION");
    public static final ReasonKey PUK_DATA_NOT_FOUND_EXCEPTION = new AMReasonKey("PUK_DATA_NOT_FOUND_EXCEPTION");
    public static final ReasonKey PUK_DUPLICATE_DATA_EXCEPTION = new AMReasonKey("PUK_DUPLICATE_DATA_EXCEPTION");
    public static final ReasonKey PUK_INSUFFICIENT_PRIVILEGE = new AMReasonKey("PUK_INSUFFICIENT_PRIVILEGE");
    public static final ReasonKey PUK_INVALID_ARGUMENT_EXCEPTION = new AMReasonKey("PUK_INVALID_ARGUMENT_EXCEPTION");
    public static final ReasonKey PUK_OBJECT_IN_USE_EXCEPTION = new AMReasonKey("PUK_OBJECT_IN_USE_EXCEPTION");
    /**
     * Remote resolution failures; kept apart from the local AUTH_ keys above so the records show
     * where the lookup ran.
     */
    public static final ReasonKey REMOTE_AUTH_RESOLUTION_AGENT_NOT_ENABLED = new AMReasonKey("REMOTE_AUTH_RESOLUTION_AGENT_NOT_ENABLED");
    public static final ReasonKey REMOTE_AUTH_RESOLUTION_FAILED_AUTH_INVALID = new AMReasonKey("REMOTE_AUTH_RESOLUTION_FAILED_AUTH_INVALID");
    public static final ReasonKey REMOTE_AUTH_RESOLUTION_FAILED_BY_ID = new AMReasonKey("REMOTE_AUTH_RESOLUTION_FAILED_BY_ID");
    public static final ReasonKey REMOTE_AUTH_RESOLUTION_FAILED_DATA_NOT_FOUND = new AMReasonKey("REMOTE_AUTH_RESOLUTION_FAILED_DATA_NOT_FOUND");
    public static final ReasonKey REMOTE_AUTH_RESOLUTION_FAILED_MULTIPLE_FOUND = new AMReasonKey("REMOTE_AUTH_RESOLUTION_FAILED_MULTIPLE_FOUND");
    /**
     * Checks of an SMS phone number: bad country code, letters present, missing, or no country
     * code.
     */
    public static final ReasonKey SMS_COUNTRY_CODE_INVALID = new AMReasonKey("SMS_COUNTRY_CODE_INVALID");
    public static final ReasonKey SMS_PHONE_NUM_INVALID_CONTAINS_ALPHA = new AMReasonKey("SMS_PHONE_NUM_INVALID_CONTAINS_ALPHA");
    public static final ReasonKey SMS_PHONE_NUM_INVALID_MISSING = new AMReasonKey("SMS_PHONE_NUM_INVALID_MISSING");
    public static final ReasonKey SMS_PHONE_NUM_INVALID_NO_COUNTRY_CODE = new AMReasonKey("SMS_PHONE_NUM_INVALID_NO_COUNTRY_CODE");
    /**
     * Checks of an SMTP address: badly formed or missing.
     */
    public static final ReasonKey SMTP_ADDR_INVALID_BAD_FORMAT = new AMReasonKey("SMTP_ADDR_INVALID_BAD_FORMAT");
    public static final ReasonKey SMTP_ADDR_INVALID_MISSING = new AMReasonKey("SMTP_ADDR_INVALID_MISSING");
    public static final ReasonKey TOKENMGT_SOFTTOKEN_ISSUE_TSF_PASSWORD_EXCEED_LIMIT = new AMReasonKey("TOKENMGT_SOFTTOKEN_ISSUE_TSF_PASSWORD_EXCEED_LIMIT");
    public static final ReasonKey UNABLE_TO_RESOLVE_PRIMARY_HOSTNAME = new AMReasonKey("UNABLE_TO_RESOLVE_PRIMARY_HOSTNAME");
    /**
     * Skipped answers on user import, one key for each cause.
     */
    public static final ReasonKey USER_IMPORT_ANSWERS_SKIPPED_STRICT_POLICY = new AMReasonKey("USER_IMPORT_ANSWERS_SKIPPED_STRICT_POLICY");
    public static final ReasonKey USER_IMPORT_ANSWERS_SKIPPED_UNKNOWN_QUESTION = new AMReasonKey("USER_IMPORT_ANSWERS_SKIPPED_UNKNOWN_QUESTION");
    public static final ReasonKey USER_IMPORT_ANSWERS_SKIPPED_UNSUPPORTED_LANGUAGE = new AMReasonKey("USER_IMPORT_ANSWERS_SKIPPED_UNSUPPORTED_LANGUAGE");
}
