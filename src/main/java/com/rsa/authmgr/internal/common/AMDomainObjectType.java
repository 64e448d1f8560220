package com.rsa.authmgr.internal.common;

import com.rsa.ims.logging.auditsys.DomainObjectType;

/**
 * The object types of the authentication manager, added to those of DomainObjectType
 * (they share its registry, so a name here must not repeat one there; the keys that
 * DomainObjectType already holds are reached through it).
 */
public class AMDomainObjectType extends DomainObjectType {

    /**
     * Kept fixed so serialized types stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /** Base of this class's id range, above the ids of DomainObjectType. */
    private static final int START = 100;

    /**
     * Protected so only this class and subclasses can create types. Every type passes its name and
     * id to DomainObjectType.
     */
    protected AMDomainObjectType(String key, int id) {
        super(key, id);
    }

    /**
     * Ids run from START + 1 to START + 27, that is 101 to 127, in the alphabetical order of the
     * names. AMPRINCIPAL sorts before AM_AGENT because 'P' comes before '_'. Adding a name in that
     * order would change every later id.
     */
    public static final DomainObjectType AMPRINCIPAL = new AMDomainObjectType("AMPRINCIPAL", START + 1);
    public static final DomainObjectType AM_AGENT = new AMDomainObjectType("AM_AGENT", START + 2);
    public static final DomainObjectType AM_AGENT_CONFIG_POLICY = new AMDomainObjectType("AM_AGENT_CONFIG_POLICY", START + 3);
    public static final DomainObjectType AM_AGENT_PROTOCOL_SERVER = new AMDomainObjectType("AM_AGENT_PROTOCOL_SERVER", START + 4);
    public static final DomainObjectType AM_AGENT_PROTOCOL_SERVER_LIST = new AMDomainObjectType("AM_AGENT_PROTOCOL_SERVER_LIST", START + 5);
    public static final DomainObjectType AM_ATTR_CATEGORIES = new AMDomainObjectType("AM_ATTR_CATEGORIES", START + 6);
    public static final DomainObjectType AM_ATTR_DEFINITIONS = new AMDomainObjectType("AM_ATTR_DEFINITIONS", START + 7);
    public static final DomainObjectType AM_BCO_INFO = new AMDomainObjectType("AM_BCO_INFO", START + 8);
    public static final DomainObjectType AM_FILE = new AMDomainObjectType("AM_FILE", START + 9);
    public static final DomainObjectType AM_GLOBAL_SETTINGS = new AMDomainObjectType("AM_GLOBAL_SETTINGS", START + 10);
    public static final DomainObjectType AM_HOST = new AMDomainObjectType("AM_HOST", START + 11);
    public static final DomainObjectType AM_INSTANCE_SETTINGS = new AMDomainObjectType("AM_INSTANCE_SETTINGS", START + 12);
    public static final DomainObjectType AM_ON_DEMAND_CONFIG = new AMDomainObjectType("AM_ON_DEMAND_CONFIG", START + 13);
    public static final DomainObjectType AM_PRINCIPAL_ATTR_VALUES = new AMDomainObjectType("AM_PRINCIPAL_ATTR_VALUES", START + 14);
    public static final DomainObjectType AM_REALM_SETTINGS = new AMDomainObjectType("AM_REALM_SETTINGS", START + 15);
    /**
     * AM_REMOTE_PRINCIPAL (116) and AM_REMOTE_PRINCIPAL_ATT_VALUE (117) are distinct types.
     * AM_PRINCIPAL_ATTR_VALUES (114) is a third.
     */
    public static final DomainObjectType AM_REMOTE_PRINCIPAL = new AMDomainObjectType("AM_REMOTE_PRINCIPAL", START + 16);
    public static final DomainObjectType AM_REMOTE_PRINCIPAL_ATT_VALUE = new AMDomainObjectType("AM_REMOTE_PRINCIPAL_ATT_VALUE", START + 17);
    public static final DomainObjectType AM_SELF_SERVICE_TOKEN = new AMDomainObjectType("AM_SELF_SERVICE_TOKEN", START + 18);
    public static final DomainObjectType AM_SMS_AUTHENTICATOR = new AMDomainObjectType("AM_SMS_AUTHENTICATOR", START + 19);
    public static final DomainObjectType AM_SW_TOKEN_DEVICE_TYPES = new AMDomainObjectType("AM_SW_TOKEN_DEVICE_TYPES", START + 20);
    public static final DomainObjectType AM_SW_TOKEN_PROFILES = new AMDomainObjectType("AM_SW_TOKEN_PROFILES", START + 21);
    public static final DomainObjectType AM_TOKEN = new AMDomainObjectType("AM_TOKEN", START + 22);
    public static final DomainObjectType AM_TOKEN_ATTR_VALUES = new AMDomainObjectType("AM_TOKEN_ATTR_VALUES", START + 23);
    public static final DomainObjectType AM_TOKEN_TYPES = new AMDomainObjectType("AM_TOKEN_TYPES", START + 24);
    public static final DomainObjectType AM_TRUSTED_USER_GROUP = new AMDomainObjectType("AM_TRUSTED_USER_GROUP", START + 25);
    /**
     * CTKIP_AUTHCODE (126) and TOKEN_POLICY (127) lack the AM_ prefix but still follow the
     * alphabetical order. The next new id is 128.
     */
    public static final DomainObjectType CTKIP_AUTHCODE = new AMDomainObjectType("CTKIP_AUTHCODE", START + 26);
    public static final DomainObjectType TOKEN_POLICY = new AMDomainObjectType("TOKEN_POLICY", START + 27);
}
