package com.rsa.authmgr.internal.common;

import com.rsa.ims.logging.auditsys.AdminActionKey;

/**
 * The administrative actions of the authentication manager, added to those of AdminActionKey
 * (they share its registry, so a name here must not repeat one there; the keys that
 * AdminActionKey already holds are reached through it).
 */
public class AMAdminActionKey extends AdminActionKey {

    /**
     * Kept fixed so serialized keys stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /** Base of this class's id range, above the ids of AdminActionKey. */
    private static final int START = 11000;

    /**
     * Protected so only this class and subclasses can create keys. Every key passes its name and
     * id to AdminActionKey.
     */
    protected AMAdminActionKey(String key, int id) {
        super(key, id);
    }

    /**
     * Ids run from START + 1 to START + 101, that is 11001 to 11101, in the alphabetical order of
     * the names. Adding a name in that order would change the id of every key after it, and no two
     * keys may share an id.
     */
    public static final AdminActionKey ACTIVATE_BCO = new AMAdminActionKey("ACTIVATE_BCO", START + 1);
    /**
     * The SMS enable and disable pair for a principal takes 11002 and 11003.
     */
    public static final AdminActionKey AM_DISABLE_PRINCIPAL_FOR_SMS = new AMAdminActionKey("AM_DISABLE_PRINCIPAL_FOR_SMS", START + 2);
    public static final AdminActionKey AM_ENABLE_PRINCIPAL_FOR_SMS = new AMAdminActionKey("AM_ENABLE_PRINCIPAL_FOR_SMS", START + 3);
    public static final AdminActionKey AM_ENABLE_RADIUS_REPLICATION = new AMAdminActionKey("AM_ENABLE_RADIUS_REPLICATION", START + 4);
    public static final AdminActionKey AM_ON_DEMAND_CONFIGURATION_UPDATE = new AMAdminActionKey("AM_ON_DEMAND_CONFIGURATION_UPDATE", START + 5);
    /**
     * The four RADIUS attribute definition actions take create, delete, read and update in that
     * order, 11006 to 11009.
     */
    public static final AdminActionKey AM_RADIUS_ATTRDEF_CREATE = new AMAdminActionKey("AM_RADIUS_ATTRDEF_CREATE", START + 6);
    public static final AdminActionKey AM_RADIUS_ATTRDEF_DELETE = new AMAdminActionKey("AM_RADIUS_ATTRDEF_DELETE", START + 7);
    public static final AdminActionKey AM_RADIUS_ATTRDEF_READ = new AMAdminActionKey("AM_RADIUS_ATTRDEF_READ", START + 8);
    public static final AdminActionKey AM_RADIUS_ATTRDEF_UPDATE = new AMAdminActionKey("AM_RADIUS_ATTRDEF_UPDATE", START + 9);
    /**
     * RADIUS create and delete for client, policy, profile and server take 11010 to 11017.
     */
    public static final AdminActionKey AM_RADIUS_CREATE_CLIENT = new AMAdminActionKey("AM_RADIUS_CREATE_CLIENT", START + 10);
    public static final AdminActionKey AM_RADIUS_CREATE_POLICY = new AMAdminActionKey("AM_RADIUS_CREATE_POLICY", START + 11);
    public static final AdminActionKey AM_RADIUS_CREATE_PROFILE = new AMAdminActionKey("AM_RADIUS_CREATE_PROFILE", START + 12);
    public static final AdminActionKey AM_RADIUS_CREATE_SERVER = new AMAdminActionKey("AM_RADIUS_CREATE_SERVER", START + 13);
    public static final AdminActionKey AM_RADIUS_DELETE_CLIENT = new AMAdminActionKey("AM_RADIUS_DELETE_CLIENT", START + 14);
    public static final AdminActionKey AM_RADIUS_DELETE_POLICY = new AMAdminActionKey("AM_RADIUS_DELETE_POLICY", START + 15);
    public static final AdminActionKey AM_RADIUS_DELETE_PROFILE = new AMAdminActionKey("AM_RADIUS_DELETE_PROFILE", START + 16);
    public static final AdminActionKey AM_RADIUS_DELETE_SERVER = new AMAdminActionKey("AM_RADIUS_DELETE_SERVER", START + 17);
    /**
     * Link actions are 11018 and 11019, and the matching unlink actions are 11022 and 11023.
     */
    public static final AdminActionKey AM_RADIUS_LINK_PROFILE_AGENT = new AMAdminActionKey("AM_RADIUS_LINK_PROFILE_AGENT", START + 18);
    public static final AdminActionKey AM_RADIUS_LINK_PROFILE_PRINCIPAL = new AMAdminActionKey("AM_RADIUS_LINK_PROFILE_PRINCIPAL", START + 19);
    public static final AdminActionKey AM_RADIUS_REPLICATION_NOTIFY = new AMAdminActionKey("AM_RADIUS_REPLICATION_NOTIFY", START + 20);
    public static final AdminActionKey AM_RADIUS_REPLICATION_PUBLISH = new AMAdminActionKey("AM_RADIUS_REPLICATION_PUBLISH", START + 21);
    public static final AdminActionKey AM_RADIUS_UNLINK_PROFILE_AGENT = new AMAdminActionKey("AM_RADIUS_UNLINK_PROFILE_AGENT", START + 22);
    public static final AdminActionKey AM_RADIUS_UNLINK_PROFILE_PRINCIPAL = new AMAdminActionKey("AM_RADIUS_UNLINK_PROFILE_PRINCIPAL", START + 23);
    /**
     * RADIUS update actions take 11024 to 11027, and view actions take 11028 to 11031, each in
     * client, policy, profile, server order.
     */
    public static final AdminActionKey AM_RADIUS_UPDATE_CLIENT = new AMAdminActionKey("AM_RADIUS_UPDATE_CLIENT", START + 24);
    public static final AdminActionKey AM_RADIUS_UPDATE_POLICY = new AMAdminActionKey("AM_RADIUS_UPDATE_POLICY", START + 25);
    public static final AdminActionKey AM_RADIUS_UPDATE_PROFILE = new AMAdminActionKey("AM_RADIUS_UPDATE_PROFILE", START + 26);
    public static final AdminActionKey AM_RADIUS_UPDATE_SERVER = new AMAdminActionKey("AM_RADIUS_UPDATE_SERVER", START + 27);
    public static final AdminActionKey AM_RADIUS_VIEW_CLIENT = new AMAdminActionKey("AM_RADIUS_VIEW_CLIENT", START + 28);
    public static final AdminActionKey AM_RADIUS_VIEW_POLICY = new AMAdminActionKey("AM_RADIUS_VIEW_POLICY", START + 29);
    public static final AdminActionKey AM_RADIUS_VIEW_PROFILE = new AMAdminActionKey("AM_RADIUS_VIEW_PROFILE", START + 30);
    public static final AdminActionKey AM_RADIUS_VIEW_SERVER = new AMAdminActionKey("AM_RADIUS_VIEW_SERVER", START + 31);
    /**
     * The token attribute definition actions take 11032 to 11035, in the same order as the RADIUS
     * ones.
     */
    public static final AdminActionKey AM_TOKEN_ATTRDEF_CREATE = new AMAdminActionKey("AM_TOKEN_ATTRDEF_CREATE", START + 32);
    public static final AdminActionKey AM_TOKEN_ATTRDEF_DELETE = new AMAdminActionKey("AM_TOKEN_ATTRDEF_DELETE", START + 33);
    public static final AdminActionKey AM_TOKEN_ATTRDEF_READ = new AMAdminActionKey("AM_TOKEN_ATTRDEF_READ", START + 34);
    public static final AdminActionKey AM_TOKEN_ATTRDEF_UPDATE = new AMAdminActionKey("AM_TOKEN_ATTRDEF_UPDATE", START + 35);
    public static final AdminActionKey AM_TOKEN_GENERATE_ONLINE_EA = new AMAdminActionKey("AM_TOKEN_GENERATE_ONLINE_EA", START + 36);
    public static final AdminActionKey AM_UPDATE_SMS_FOR_PRINCIPAL = new AMAdminActionKey("AM_UPDATE_SMS_FOR_PRINCIPAL", START + 37);
    /**
     * Agent configuration actions take 11038 to 11041. The agent actions that follow take 11042 to
     * 11045.
     */
    public static final AdminActionKey AUTHMGR_AGENT_CONFIG_CREATE = new AMAdminActionKey("AUTHMGR_AGENT_CONFIG_CREATE", START + 38);
    public static final AdminActionKey AUTHMGR_AGENT_CONFIG_DELETE = new AMAdminActionKey("AUTHMGR_AGENT_CONFIG_DELETE", START + 39);
    public static final AdminActionKey AUTHMGR_AGENT_CONFIG_READ = new AMAdminActionKey("AUTHMGR_AGENT_CONFIG_READ", START + 40);
    public static final AdminActionKey AUTHMGR_AGENT_CONFIG_UPDATE = new AMAdminActionKey("AUTHMGR_AGENT_CONFIG_UPDATE", START + 41);
    public static final AdminActionKey AUTHMGR_AGENT_CREATE = new AMAdminActionKey("AUTHMGR_AGENT_CREATE", START + 42);
    public static final AdminActionKey AUTHMGR_AGENT_LINK_APSLIST = new AMAdminActionKey("AUTHMGR_AGENT_LINK_APSLIST", START + 43);
    public static final AdminActionKey AUTHMGR_AGENT_READ = new AMAdminActionKey("AUTHMGR_AGENT_READ", START + 44);
    public static final AdminActionKey AUTHMGR_AGENT_UPDATE = new AMAdminActionKey("AUTHMGR_AGENT_UPDATE", START + 45);
    /**
     * APS and APS list actions take 11046 to 11055.
     */
    public static final AdminActionKey AUTHMGR_APS_CREATE = new AMAdminActionKey("AUTHMGR_APS_CREATE", START + 46);
    public static final AdminActionKey AUTHMGR_APS_DELETE = new AMAdminActionKey("AUTHMGR_APS_DELETE", START + 47);
    public static final AdminActionKey AUTHMGR_APS_LIST_CREATE = new AMAdminActionKey("AUTHMGR_APS_LIST_CREATE", START + 48);
    public static final AdminActionKey AUTHMGR_APS_LIST_DELETE = new AMAdminActionKey("AUTHMGR_APS_LIST_DELETE", START + 49);
    public static final AdminActionKey AUTHMGR_APS_LIST_LOOKUP = new AMAdminActionKey("AUTHMGR_APS_LIST_LOOKUP", START + 50);
    public static final AdminActionKey AUTHMGR_APS_LIST_UPDATE = new AMAdminActionKey("AUTHMGR_APS_LIST_UPDATE", START + 51);
    public static final AdminActionKey AUTHMGR_APS_LOOKUP = new AMAdminActionKey("AUTHMGR_APS_LOOKUP", START + 52);
    public static final AdminActionKey AUTHMGR_APS_LOOKUP_BY_IP = new AMAdminActionKey("AUTHMGR_APS_LOOKUP_BY_IP", START + 53);
    public static final AdminActionKey AUTHMGR_APS_SYNCHRONIZATION = new AMAdminActionKey("AUTHMGR_APS_SYNCHRONIZATION", START + 54);
    public static final AdminActionKey AUTHMGR_APS_UPDATE = new AMAdminActionKey("AUTHMGR_APS_UPDATE", START + 55);
    /**
     * CTKIP actions take 11056 to 11060.
     */
    public static final AdminActionKey AUTHMGR_CTKIP_AUTHCODE_CREATE = new AMAdminActionKey("AUTHMGR_CTKIP_AUTHCODE_CREATE", START + 56);
    public static final AdminActionKey AUTHMGR_CTKIP_AUTHCODE_DELETE = new AMAdminActionKey("AUTHMGR_CTKIP_AUTHCODE_DELETE", START + 57);
    public static final AdminActionKey AUTHMGR_CTKIP_AUTHCODE_IMPORT = new AMAdminActionKey("AUTHMGR_CTKIP_AUTHCODE_IMPORT", START + 58);
    public static final AdminActionKey AUTHMGR_CTKIP_AUTHCODE_UPDATE = new AMAdminActionKey("AUTHMGR_CTKIP_AUTHCODE_UPDATE", START + 59);
    public static final AdminActionKey AUTHMGR_CTKIP_MANAGEMENT = new AMAdminActionKey("AUTHMGR_CTKIP_MANAGEMENT", START + 60);
    /**
     * Offline authentication policy actions take 11061 to 11064. Token policy actions take 11066
     * to 11069.
     */
    public static final AdminActionKey AUTHMGR_OFFLINE_AUTHN_POLICY_CREATE = new AMAdminActionKey("AUTHMGR_OFFLINE_AUTHN_POLICY_CREATE", START + 61);
    public static final AdminActionKey AUTHMGR_OFFLINE_AUTHN_POLICY_DELETE = new AMAdminActionKey("AUTHMGR_OFFLINE_AUTHN_POLICY_DELETE", START + 62);
    public static final AdminActionKey AUTHMGR_OFFLINE_AUTHN_POLICY_READ = new AMAdminActionKey("AUTHMGR_OFFLINE_AUTHN_POLICY_READ", START + 63);
    public static final AdminActionKey AUTHMGR_OFFLINE_AUTHN_POLICY_UPDATE = new AMAdminActionKey("AUTHMGR_OFFLINE_AUTHN_POLICY_UPDATE", START + 64);
    public static final AdminActionKey AUTHMGR_SELFSERVICETOKEN_MANAGEMENT = new AMAdminActionKey("AUTHMGR_SELFSERVICETOKEN_MANAGEMENT", START + 65);
    public static final AdminActionKey AUTHMGR_TOKEN_POLICY_CREATE = new AMAdminActionKey("AUTHMGR_TOKEN_POLICY_CREATE", START + 66);
    public static final AdminActionKey AUTHMGR_TOKEN_POLICY_DELETE = new AMAdminActionKey("AUTHMGR_TOKEN_POLICY_DELETE", START + 67);
    public static final AdminActionKey AUTHMGR_TOKEN_POLICY_READ = new AMAdminActionKey("AUTHMGR_TOKEN_POLICY_READ", START + 68);
    public static final AdminActionKey AUTHMGR_TOKEN_POLICY_UPDATE = new AMAdminActionKey("AUTHMGR_TOKEN_POLICY_UPDATE", START + 69);
    /**
     * DEACTIVATE_BCO (11070) pairs with ACTIVATE_BCO (11001). The alphabetical order keeps them
     * apart.
     */
    public static final AdminActionKey DEACTIVATE_BCO = new AMAdminActionKey("DEACTIVATE_BCO", START + 70);
    /**
     * The emergency access tokencode keys are 11071, 11074 and 11075.
     */
    public static final AdminActionKey DOWNLOADED_EA_ONE_TIME_TOKENCODE_TO_FILE = new AMAdminActionKey("DOWNLOADED_EA_ONE_TIME_TOKENCODE_TO_FILE", START + 71);
    public static final AdminActionKey DOWNLOAD_EXPORT_DATA_FILE = new AMAdminActionKey("DOWNLOAD_EXPORT_DATA_FILE", START + 72);
    public static final AdminActionKey EXPORT_SOFT_TOKEN = new AMAdminActionKey("EXPORT_SOFT_TOKEN", START + 73);
    public static final AdminActionKey GENERATED_EA_FIXED_TOKENCODE = new AMAdminActionKey("GENERATED_EA_FIXED_TOKENCODE", START + 74);
    public static final AdminActionKey GENERATED_EA_ONE_TIME_TOKENCODE = new AMAdminActionKey("GENERATED_EA_ONE_TIME_TOKENCODE", START + 75);
    public static final AdminActionKey IMPORT_DATA_FROM_FILE = new AMAdminActionKey("IMPORT_DATA_FROM_FILE", START + 76);
    public static final AdminActionKey IMPORT_TOKEN = new AMAdminActionKey("IMPORT_TOKEN", START + 77);
    /**
     * This action key has id 11078, separate from any exception type of a similar name.
     */
    public static final AdminActionKey INSUFFICIENT_PRIVILEGE = new AMAdminActionKey("INSUFFICIENT_PRIVILEGE", START + 78);
    public static final AdminActionKey MANAGE_NTLM2UPN_MAPPINGS = new AMAdminActionKey("MANAGE_NTLM2UPN_MAPPINGS", START + 79);
    /**
     * The PUK actions take 11080 to 11083.
     */
    public static final AdminActionKey MANAGE_PUK_IGNORE = new AMAdminActionKey("MANAGE_PUK_IGNORE", START + 80);
    public static final AdminActionKey MANAGE_PUK_IMPORT = new AMAdminActionKey("MANAGE_PUK_IMPORT", START + 81);
    public static final AdminActionKey MANAGE_PUK_LOOKUP = new AMAdminActionKey("MANAGE_PUK_LOOKUP", START + 82);
    public static final AdminActionKey MANAGE_PUK_REPLACE = new AMAdminActionKey("MANAGE_PUK_REPLACE", START + 83);
    public static final AdminActionKey MANAGE_SMS_AUTHENTICATOR = new AMAdminActionKey("MANAGE_SMS_AUTHENTICATOR", START + 84);
    public static final AdminActionKey MANAGE_SMS_PIN = new AMAdminActionKey("MANAGE_SMS_PIN", START + 85);
    public static final AdminActionKey PIN_UNBLOCK = new AMAdminActionKey("PIN_UNBLOCK", START + 86);
    public static final AdminActionKey READ_AM_PRINCIPAL = new AMAdminActionKey("READ_AM_PRINCIPAL", START + 87);
    /**
     * Realm settings actions take 11088 to 11091. Remote principal attribute value actions take
     * 11092 to 11095.
     */
    public static final AdminActionKey REALM_SETTINGS_CREATE = new AMAdminActionKey("REALM_SETTINGS_CREATE", START + 88);
    public static final AdminActionKey REALM_SETTINGS_DELETE = new AMAdminActionKey("REALM_SETTINGS_DELETE", START + 89);
    public static final AdminActionKey REALM_SETTINGS_READ = new AMAdminActionKey("REALM_SETTINGS_READ", START + 90);
    public static final AdminActionKey REALM_SETTINGS_UPDATE = new AMAdminActionKey("REALM_SETTINGS_UPDATE", START + 91);
    public static final AdminActionKey REMOTE_PRINCIPAL_ATTR_VALUE_CREATE = new AMAdminActionKey("REMOTE_PRINCIPAL_ATTR_VALUE_CREATE", START + 92);
    public static final AdminActionKey REMOTE_PRINCIPAL_ATTR_VALUE_DELETE = new AMAdminActionKey("REMOTE_PRINCIPAL_ATTR_VALUE_DELETE", START + 93);
    public static final AdminActionKey REMOTE_PRINCIPAL_ATTR_VALUE_READ = new AMAdminActionKey("REMOTE_PRINCIPAL_ATTR_VALUE_READ", START + 94);
    public static final AdminActionKey REMOTE_PRINCIPAL_ATTR_VALUE_UPDATE = new AMAdminActionKey("REMOTE_PRINCIPAL_ATTR_VALUE_UPDATE", START + 95);
    /**
     * The association and disassociation pairs take 11096 to 11101. SD_TKNPOL_DISASSOC at 11101 is
     * the highest id in use.
     */
    public static final AdminActionKey SD_AGENT_CONFIG_POLICY_ASSOC = new AMAdminActionKey("SD_AGENT_CONFIG_POLICY_ASSOC", START + 96);
    public static final AdminActionKey SD_AGENT_CONFIG_POLICY_DISASSOC = new AMAdminActionKey("SD_AGENT_CONFIG_POLICY_DISASSOC", START + 97);
    public static final AdminActionKey SD_OAPOL_ASSOC = new AMAdminActionKey("SD_OAPOL_ASSOC", START + 98);
    public static final AdminActionKey SD_OAPOL_DISASSOC = new AMAdminActionKey("SD_OAPOL_DISASSOC", START + 99);
    public static final AdminActionKey SD_TKNPOL_ASSOC = new AMAdminActionKey("SD_TKNPOL_ASSOC", START + 100);
    public static final AdminActionKey SD_TKNPOL_DISASSOC = new AMAdminActionKey("SD_TKNPOL_DISASSOC", START + 101);
}
