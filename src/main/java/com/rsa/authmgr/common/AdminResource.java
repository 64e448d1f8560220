package com.rsa.authmgr.common;

/**
 * Constant Enumeration of Admin Resource Names
 */
public final class AdminResource implements com.rsa.common.AdminResource{

    /**
     * These are plain string constants, and the values are compared as text, so a renamed value no
     * longer matches stored permissions.
     */
    public static final String AGENT = "AGENT";
    public static final String TOKEN = "TOKEN";
    public static final String ATTRIBUTE_DEFINITION = "ATTRIBUTE_DEFINITION";
    public static final String TOKEN_ATTRIBUTE = "TOKEN_ATTRIBUTE";
    public static final String TOKEN_ATTRIBUTE_DEFINITION =
            "TOKEN_ATTRIBUTE_DEFINITION";

    /**
     * This is a special resource for Token Policy Administration.
     */
    public static final String TOKEN_POLICY = "TOKENPOLICY";
    public static final String FIXEDPASSCODE = "FIXEDPASSCODE";
    public static final String DEFAULTSHELL = "DEFAULTSHELL";
    public static final String LOGONALIAS = "LOGONALIAS";
    public static final String SERVERCONFIG = "SERVERCONFIG";
    
    /**
     * This is a special resource for Offline Authentication Policy Administration.
     */
    public static final String OFFLINE_AUTHN_POLICY = "OFFLINEAUTHPOLICY";

    /**
     * This is a special resource for all host logon access permissions.
     */
    public static final String HOST = "HOST";

    /**
     * This is a special resource for Radius Profile Administration.
     */
    public static final String RADIUS_PROFILE = "RADIUS_PROFILE";
    
    public static final String RADIUS_CLIENT = "RADIUS_CLIENT";

    public static final String RADIUS_SERVER = "RADIUS_SERVER";

    public static final String RADIUS_POLICY = "RADIUS_POLICY";

    public static final String RADIUS_ATTRIBUTE_VALUE = "RADIUS_ATTRIBUTE_VALUE";

    public static final String RADIUS_ATTRIBUTE_DEFINITION =
        "RADIUS_ATTRIBUTE_DEFINITION";

    public static final String TRUSTED_USER_GROUP = "TRUSTED_USER_GROUP";
    
    /**
     * The Two following AdminResources are a special access resources.  They
     * grant access to a user to places within the share realm, but not to any
     * specific IMS resource. (ex.  Not a Secure ID Token)
     */
    public static final String REMOTE_PRINCIPAL = "REMOTE_PRINCIPAL";
    public static final String TOKEN_TYPES = "TOKEN_TYPES";

    /**
     * The Group Trusted realm Authentication permission
     */
    public static final String GROUP_TRA = "GROUP_TRA";

    /**
     * The Group Trusted realm withOUT Authentication permission (aka The Remote Group Trusted realm)
     */
    public static final String REMOTE_GROUP_TRA = "REMOTE_GROUP_TRA";

    /**
     * The SMS Auth Permission
     */
    public static final String SMS_AUTHENTICATOR = "SMS_AUTHENTICATOR";

    /**
     * The SMS Pin Aka. One-Time Pass Code - Perms
     */
    public static final String SMS_PIN = "SMS_PIN";

    public static final String PUK = "PUK";
    
    /**
     * The MANAGE ACTMON permission
     */
    public static final String ACTMON = "ACTMON";
    
    /**
     * The Replica Package permission
     */
    public static final String REPLICA = "REPLICA";
    
    /**
     * The Agent Configuration Policy permission
     */
    public static final String AGENT_CONFIG_POLICY = "AGENT_CONFIG_POLICY";
}
