package com.rsa.authmgr.internal.common;

import com.rsa.ims.logging.auditsys.SystemActionKey;

/**
 * The system actions of the authentication manager, added to those of SystemActionKey
 * (they share its registry, so a name here must not repeat one there; the keys that
 * SystemActionKey already holds are reached through it).
 */
public class AMSystemActionKey extends SystemActionKey {

    /**
     * Fixed at 1 so serialized keys stay readable across recompiles.
     */
    private static final long serialVersionUID = 1L;

    /** Base of this class's id range, above the ids of SystemActionKey. */
    private static final int START = 17000;

    /**
     * The id must be unique across this class and SystemActionKey; START keeps this class's ids in
     * a range of their own.
     */
    protected AMSystemActionKey(String key, int id) {
        super(key, id);
    }

    /**
     * Ids come from list position: this one is 17001 and the last is 17038, and 17000 itself is
     * not used. Add new actions at START + 39 and up rather than inserting and renumbering, which
     * would change the id of every action below.
     */
    public static final SystemActionKey AM_ENABLE_PRINCIPAL_FOR_SMS = new AMSystemActionKey("AM_ENABLE_PRINCIPAL_FOR_SMS", START + 1);
    public static final SystemActionKey AM_UPDATE_SMS_CONFIGURATION = new AMSystemActionKey("AM_UPDATE_SMS_CONFIGURATION", START + 2);
    public static final SystemActionKey AM_UPDATE_SMS_FOR_PRINCIPAL = new AMSystemActionKey("AM_UPDATE_SMS_FOR_PRINCIPAL", START + 3);
    public static final SystemActionKey AUTHMGR_AGENT_LINK_APSLIST = new AMSystemActionKey("AUTHMGR_AGENT_LINK_APSLIST", START + 4);
    public static final SystemActionKey AUTHMGR_AGENT_READ = new AMSystemActionKey("AUTHMGR_AGENT_READ", START + 5);
    public static final SystemActionKey AUTHMGR_APS_LIST_UPDATE = new AMSystemActionKey("AUTHMGR_APS_LIST_UPDATE", START + 6);
    public static final SystemActionKey AUTHMGR_BEAN_CONVERT = new AMSystemActionKey("AUTHMGR_BEAN_CONVERT", START + 7);
    public static final SystemActionKey AUTHMGR_SD_PREDELETE_VALIDATION = new AMSystemActionKey("AUTHMGR_SD_PREDELETE_VALIDATION", START + 8);
    public static final SystemActionKey AUTHMGR_TRUST_PREDELETE_VALIDATION = new AMSystemActionKey("AUTHMGR_TRUST_PREDELETE_VALIDATION", START + 9);
    public static final SystemActionKey AUTOMATED_RADIUS_REPLICATION = new AMSystemActionKey("AUTOMATED_RADIUS_REPLICATION", START + 10);
    public static final SystemActionKey AUTOMATIC_RADIUS_SERVER_CONFIG = new AMSystemActionKey("AUTOMATIC_RADIUS_SERVER_CONFIG", START + 11);
    public static final SystemActionKey AUTOMATIC_REALM_CERTIFICATES_REMOVAL = new AMSystemActionKey("AUTOMATIC_REALM_CERTIFICATES_REMOVAL", START + 12);
    public static final SystemActionKey CLEANUP_EXPIRED_AUTHENTICATORS_JOB = new AMSystemActionKey("CLEANUP_EXPIRED_AUTHENTICATORS_JOB", START + 13);
    public static final SystemActionKey CLEANUP_EXPIRED_AUTHENTICATORS_JOB_FAILURE = new AMSystemActionKey("CLEANUP_EXPIRED_AUTHENTICATORS_JOB_FAILURE", START + 14);
    public static final SystemActionKey CREATE_AM_PRINCIPAL = new AMSystemActionKey("CREATE_AM_PRINCIPAL", START + 15);
    public static final SystemActionKey DISABLE_REPLICATION_FOR_RADIUS_SERVER = new AMSystemActionKey("DISABLE_REPLICATION_FOR_RADIUS_SERVER", START + 16);
    public static final SystemActionKey EXPORT_DATA_TO_FILE = new AMSystemActionKey("EXPORT_DATA_TO_FILE", START + 17);
    public static final SystemActionKey IMPORT_TOKEN = new AMSystemActionKey("IMPORT_TOKEN", START + 18);
    public static final SystemActionKey IMPORT_USER_FROM_EXPORTED_DATA = new AMSystemActionKey("IMPORT_USER_FROM_EXPORTED_DATA", START + 19);
    public static final SystemActionKey INSTANCE_HOST_REFRESH = new AMSystemActionKey("INSTANCE_HOST_REFRESH", START + 20);
    /**
     * Primary and replica are separate actions with separate ids, so each side's records can be
     * told apart.
     */
    public static final SystemActionKey INVALID_REPLICATION_STATE_PRIMARY = new AMSystemActionKey("INVALID_REPLICATION_STATE_PRIMARY", START + 21);
    public static final SystemActionKey INVALID_REPLICATION_STATE_REPLICA = new AMSystemActionKey("INVALID_REPLICATION_STATE_REPLICA", START + 22);
    public static final SystemActionKey LOCATE_REALM_DEFAULT_OA_POLICY = new AMSystemActionKey("LOCATE_REALM_DEFAULT_OA_POLICY", START + 23);
    public static final SystemActionKey LOCATE_REALM_DEFAULT_TOKEN_POLICY = new AMSystemActionKey("LOCATE_REALM_DEFAULT_TOKEN_POLICY", START + 24);
    public static final SystemActionKey LOCATE_SMS_AUTHENTICATOR = new AMSystemActionKey("LOCATE_SMS_AUTHENTICATOR", START + 25);
    public static final SystemActionKey MODIFY_RADIUS_REPLICATION_TIMER = new AMSystemActionKey("MODIFY_RADIUS_REPLICATION_TIMER", START + 26);
    public static final SystemActionKey RADIUS_LICENSE_CHECK = new AMSystemActionKey("RADIUS_LICENSE_CHECK", START + 27);
    public static final SystemActionKey RADIUS_REPLICATION = new AMSystemActionKey("RADIUS_REPLICATION", START + 28);
    public static final SystemActionKey RADIUS_REPLICATION_SERVER_CONFIG_CHECK = new AMSystemActionKey("RADIUS_REPLICATION_SERVER_CONFIG_CHECK", START + 29);
    public static final SystemActionKey RADIUS_REPLICA_RESTART_TO_REGISTER_WITH_PRIMARY = new AMSystemActionKey("RADIUS_REPLICA_RESTART_TO_REGISTER_WITH_PRIMARY", START + 30);
    public static final SystemActionKey READ_OA_POLICY = new AMSystemActionKey("READ_OA_POLICY", START + 31);
    public static final SystemActionKey READ_SERVER_LIST = new AMSystemActionKey("READ_SERVER_LIST", START + 32);
    public static final SystemActionKey START_RADIUS_REPLICATION_TIMER = new AMSystemActionKey("START_RADIUS_REPLICATION_TIMER", START + 33);
    public static final SystemActionKey STOP_RADIUS_REPLICATION_TIMER = new AMSystemActionKey("STOP_RADIUS_REPLICATION_TIMER", START + 34);
    public static final SystemActionKey SYS_READ_AGENT_ACTIVATED_GROUPS = new AMSystemActionKey("SYS_READ_AGENT_ACTIVATED_GROUPS", START + 35);
    public static final SystemActionKey TRUST_INSTANCE_UPDATE_ON_IP_HOSTNAME_CHANGE = new AMSystemActionKey("TRUST_INSTANCE_UPDATE_ON_IP_HOSTNAME_CHANGE", START + 36);
    public static final SystemActionKey UNKNOWN_RADIUS_PROFILE_ATTR_TYPE = new AMSystemActionKey("UNKNOWN_RADIUS_PROFILE_ATTR_TYPE", START + 37);
    public static final SystemActionKey UNUSED_RADIUS_SERVER_CONFIG_DETECTED_AND_REMOVED = new AMSystemActionKey("UNUSED_RADIUS_SERVER_CONFIG_DETECTED_AND_REMOVED", START + 38);
}
