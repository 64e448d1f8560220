package com.rsa.authmgr.internal.admin.acemigrate.impl;

/**
 * Field and table ID constants used within the AceMigrate utility to read
 * ACE dump data.
 * 
 */
public class AceDumpID {

    /**
     * Marks the record's last data item.
     */
    public static final int LAST_FLD = -1;

    /**
     * Table ID (identifies the table for the record).
     */
    public static final int TBL_ID_FLD = -2;

    /**
     * Database version field ID.
     */
    public static final int DB_VER_FLD = -16;



    /**
     * Value for a NULL record.
     */
    public static final int NULL_TBL = 0;

    /**
     * Value for a System table record.
     */
    public static final int SYS_TBL = 1;

    /**
     * Value for a User table record.
     */
    public static final int USER_TBL = 3;

    /**
     * Value for a Token table record.
     */
    public static final int TOK_TBL = 5;

    /**
     * Value for a Client table record.
     */
    public static final int CLI_TBL = 12;

    /**
     * Value for a Node table record.
     */
    public static final int NODE_TBL = 14;



    /**
     * User table ID field.
     */
    public static final int USER_ID_FLD = -3;

    /**
     * User table token record ID field.
     */
    public static final int TOK_ID_FLD = -4;

    /**
     * Site (realm) ID field.
     */
    public static final int SITE_ID_FLD = -5;

    /**
     * Client table ID field.
     */
    public static final int CLI_ID_FLD = -7;

    /**
     * Client name field.
     */
    public static final int NAME_FLD = -8;

    /**
     * String login name field.
     */
    public static final int LOGIN_FLD = -9;

    /**
     * Shell/Application name (alphanumeric) field.
     */
    public static final int SHELL_FLD = -10;

    /**
     * Net address field.
     */
    public static final int NET_ADR_FLD = -11;

    /**
     * Client type field.
     */
    public static final int CLI_TYPE_FLD = -19;

    /**
     * Protocol field.
     */
    public static final int PROTOCOL_FLD = -20;

    /**
     * Last modified date ID field.
     */
    public static final int LAST_MOD_FLD = -21;

    /**
     * User-created PIN field ID.
     */
    public static final int USER_CRT_PIN_FLD = -22;

    /**
     * User must create PIN field ID.
     */
    public static final int MUST_CRT_PIN_FLD = -23;

    /**
     * Token serial number field ID.
     */
    public static final int SERIAL_NUM_FLD = -24;

    /**
     * Used to signal the start of data for time indexed fields.
     */
    public static final int TIME_ARRAY_FLD = -27;

    /**
     * ID for the User table field used to remotely search for records.
     */
    public static final int REM_USR_SRCH_FLD = -34;

    /**
     * Realm ID field.
     */
    public static final int REALM_ID_FLD = -35;

    /**
     * Auto create user field ID.
     */
    public static final int AUTO_CRE_DATE_FLD = -36;

    /**
     * Profile number field ID.
     */
    public static final int PROFILE_NUM_FLD = -38;

    /**
     * Job ID field.
     */
    public static final int JOB_ID_FLD = -60;



    /**
     * Embedded System table security block field ID.
     */
    public static final int SYS_SEC_BLK_FLD = 5;

    /**
     * Last name field.
     */
    public static final int LAST_NAME_FLD = 1;

    /**
     * First name field.
     */
    public static final int FIRST_NAME_FLD = 2;

    /**
     * Temporary user field.
     */
    public static final int TEMP_USER_FLD = 3;

    /**
     * Temporary user start date field.
     */
    public static final int TEMP_START_FLD = 4;

    /**
     * Temporary user end date field.
     */
    public static final int TEMP_END_FLD = 5;

    /**
     * User's location field.
     */
    public static final int LOC_FLD = 6;

    /**
     * Last administrative operation date.
     */
    public static final int LAST_ADM_DATE_FLD = 7;

    /**
     * Last REMOTE operation date.
     */
    public static final int REM_CONTACT_DATE_FLD = 8;

    /**
     * Remote alias field.
     */
    public static final int REM_ALIAS_FLD = 9;

    /**
     * Authentication manager reserved.
     */
    public static final int AUTH_RESERV = 10;

    /**
     * LDAP source field.
     */
    public static final int LDAP_SOURCE = 11;

    /**
     * Date (and time) this record was last synchronized with an external LDAP
     * data repository.
     */
    public static final int DATE_LAST_LDAP_SYNCH_FLD = 12;

    /**
     * Embedded User table security block field ID.
     */
    public static final int USR_SEC_BLK_FLD = 13;

    /**
     * Date user temporary EAC expires field.
     */
    public static final int DATE_USER_EAC_EXPIRES = 14;

    /**
     * DA data version field.
     */
    public static final int DA_DATA_VERSION = 15;

    /**
     * Date of the user's login password field.
     */
    public static final int DATE_LOGIN_PW = 16;

    /**
     * Date user's secret was set.
     */
    public static final int DATE_USERSECRET_SET = 17;



    /**
     * Digits field ID.
     */
    public static final int DIGITS_FLD = 1;

    /**
     * Interval field ID.
     */
    public static final int INTERVAL_FLD = 2;

    /**
     * Birth date field ID.
     */
    public static final int BIRTH_DATE_FLD = 3;

    /**
     * Death date field ID.
     */
    public static final int DEATH_DATE_FLD = 4;

    /**
     * Last login field ID.
     */
    public static final int LAST_LOGIN_FLD = 5;

    /**
     * Token type field ID.
     */
    public static final int TOK_TYPE_FLD = 6;

    /**
     * Hexadecimal field ID.
     */
    public static final int HEX_FLD = 7;

    /**
     * Enabled field ID.
     */
    public static final int ENABLED_FLD = 8;

    /**
     * New PIN mode field ID.
     */
    public static final int NEW_PIN_MODE_FLD = 9;

    /**
     * Next tcode field ID.
     */
    public static final int NEXT_TCODE_FLD = 10;

    /**
     * Bad tcode field ID.
     */
    public static final int BAD_TCODE_FLD = 11;

    /**
     * Bad PIN field ID.
     */
    public static final int BAD_PIN_FLD = 12;

    /**
     * Date associated with a user's PIN field ID.
     */
    public static final int DATE_PIN_FLD = 13;

    /**
     * Date token enabled field ID.
     */
    public static final int DATE_ENABLED_FLD = 14;

    /**
     * Date token counts field ID.
     */
    public static final int DATE_COUNTS_FLD = 15;

    /**
     * Token security block field ID.
     */
    public static final int TOK_SEC_BLK_FLD = 16;

    /**
     * Lost state of the token field ID.
     */
    public static final int LOST_FLD = 17;

    /**
     * Expiration date of a replacement token field ID.
     */
    public static final int LOST_EXP_DATE_FLD = 18;

    /**
     * Authentication mechanism for a replacement token field ID.
     */
    public static final int LOST_AUTH_METH_FLD = 19;

    /**
     * ID of a temporary replacement token field ID.
     */
    public static final int REPLACING_TOK_ID_FLD = 20;

    /**
     * ID of the token this temporary token replaces field ID.
     */
    public static final int REPLACED_BY_TOK_ID_FLD = 21;



    /**
     * Soft ID copy protected field.
     */
    public static final int SOFTID_COPY_PROTECTED = 22;

    /**
     * Soft ID deployed field ID.
     */
    public static final int SOFTID_DEPLOYED = 23;

    /**
     * Soft ID count field ID.
     */
    public static final int SOFTID_COUNT = 24;

    /**
     * Soft ID type field ID.
     */
    public static final int SOFTID_TYPE = 25;

    /**
     * Seed size type field ID.
     */
    public static final int SEEDSIZE_TYPE = 26;

    /**
     * KeyPad field ID.
     */
    public static final int KEYPAD = 27;

    /**
     * LocalPIN field ID.
     */
    public static final int LOCALPIN = 28;

    /**
     * Token form factor field ID.
     */
    public static final int FORMFACTOR = 29;

    /**
     * Token version field ID.
     */
    public static final int TOKENVERSION = 30;

    /**
     * Token PIN type field ID.
     */
    public static final int PIN_TYPE = 31;

    /**
     * First login field ID.
     */
    public static final int FIRST_LOGIN = 32;

    /**
     * Assignment date field ID.
     */
    public static final int ASSIGN_DATE = 33;

    /**
     * DA data downloaded field ID.
     */
    public static final int DA_DATA_DOWN_LOADED = 34;

    /**
     * Date token EAC expires field ID.
     */
    public static final int DATE_TOK_EAC_EXPIRES = 35;

    /**
     * Date of last DA code field ID.
     */
    public static final int DATE_LAST_DA_CODE = 36;

    /**
     * Re-enable lost token field ID.
     */
    public static final int RE_ENABLE_LOST_TOKEN = 37;

    /**
     * Date of last token lost status change field ID.
     */
    public static final int DATE_TOK_LOST_CHANGE = 38;



    /**
     * Sent secret field ID.
     */
    public static final int SENT_SECRET_FLD = 1;

    /**
     * Client security block field ID.
     */
    public static final int CLI_SEC_BLK_FLD = 2;

    /**
     * Encryption type field ID.
     */
    public static final int ENCRYPTION_TYPE_FLD = 3;

    /**
     * Open to all users field ID.
     */
    public static final int OPEN2ALL_USR_FLD = 4;

    /**
     * Auto update field ID.
     */
    public static final int UCT_AUTO_UPDT = 5;

    /**
     * Master network address ID.
     */
    public static final int MASTER_NET_ADR_FLD = 6;

    /**
     * Slave network address ID.
     */
    public static final int SLAVE_NET_ADR_FLD = 7;

    /**
     * Primary master client name ID.
     */
    public static final int P_MASTER_NAME_FLD = 8;

    /**
     * Primary slave client name ID.
     */
    public static final int P_SLAVE_NAME_FLD = 9;

    /**
     * Master network address assigned ID.
     */
    public static final int MASTER_ASSIGNED_FLD = 10;

    /**
     * Slave network address assigned ID.
     */
    public static final int SLAVE_ASSIGNED_FLD = 11;

    /**
     * Client requires namelock field ID.
     */
    public static final int NAMELOCK_REQUIRED_FLD = 12;

    /**
     * DA client refresh field ID.
     */
    public static final int DA_CLI_REFRESH_REQD = 13;

    /**
     * DA allowed field ID.
     */
    public static final int DA_ALLOWED = 14;

    /**
     * Login using password allowed field ID.
     */
    public static final int ALLOW_LOGIN_PW = 15;

    /**
     * Pepper value field ID.
     */
    public static final int DA_PEPPER_VAL = 16;

    /**
     * RADIUS primary client field ID.
     */
    public static final int RADIUS_PRIMARY = 17;

    /**
     * Date_RADIUS primary field ID.
     */
    public static final int DATE_RADIUS_PRIMARY = 18;

    /**
     * RADIUS port field ID.
     */
    public static final int RADIUS_PORT = 19;

    /**
     * RADIUS alias #1 field ID.
     */
    public static final int RADIUS_ALIAS1_FLD = 20;

    /**
     * RADIUS alias #2 field ID.
     */
    public static final int RADIUS_ALIAS2_FLD = 21;

    /**
     * RADIUS alias #3 field ID.
     */
    public static final int RADIUS_ALIAS3_FLD = 22;

}
