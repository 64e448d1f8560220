/*
 * String constants naming administrative actions. The private constructor keeps the class from
 * being instantiated, so the values are reached only through the class name.
 */
package com.rsa.authmgr.common;

/**
 * Constant Enumeration of Action Names
 * 
 */
public final class Action implements com.rsa.common.Action {

    /**
     * Each value from here through CLEARBADPASSCODES spells the same text as its field name, e.g.
     * ENABLE holds "ENABLE".
     */
    public static final String ENABLE = "ENABLE";
    public static final String RESETPIN = "RESETPIN";
    public static final String UPDATETEMPTOKENCODE = "UPDATETEMPTOKENCODE";
    public static final String RESYNC = "RESYNC";
    public static final String REPLACE = "REPLACE";
    public static final String EXPORT = "EXPORT";
    public static final String ISSUE = "ISSUE";

    public static final String CLEARBADPASSCODES = "CLEARBADPASSCODES";
    public static final String CLEARCACHEDCREDENTIAL = "CLEARCACHEDCREDENTIAL";
    public static final String DOWNLOAD_FILE = "DOWNLOAD_FILE";
    public static final String DELETE_FILE = "DELETE_FILE";
    public static final String MANAGE = "MANAGE";
    /**
     * These four constants hold shorter values than their names suggest, e.g.
     * MANAGE_OFFLINE_TOKEN_EMERGENCY_ACCESS is "MANAGE_OFFLINE_TOKEN_EA" and
     * MANAGE_TOKEN_CTKIPAUTHCODE_ACCESS is "MANAGE_CTKIP". Code comparing stored strings must use
     * the value, not the field name.
     */
    public static final String MANAGE_OFFLINE_TOKEN_EMERGENCY_ACCESS = "MANAGE_OFFLINE_TOKEN_EA";
    public static final String MANAGE_ONLINE_TOKEN_EMERGENCY_ACCESS = "MANAGE_ONLINE_TOKEN_EA";
    public static final String MANAGE_OFFLINE_PASSCODE_EMERGENCY_ACCESS = "MANAGE_OFFLINE_EA_PASSCODE";
    public static final String MANAGE_TOKEN_CTKIPAUTHCODE_ACCESS = "MANAGE_CTKIP";
    public static final String MANAGE_TOKEN_TYPES_ACCESS = "MANAGE_TOKENTYPES";
    public static final String DOWNLOADED_EA_ONE_TIME_TOKENCODE_TO_FILE = "DOWNLOADED_EA_ONE_TIME_TOKENCODE_TO_FILE";
    /**
     * The value is split onto the next line but still equals the field name.
     */
    public static final String GENERATE_REPLICA_PACKAGE =
            "GENERATE_REPLICA_PACKAGE";
    public static final String CONSUME_REPLICA_PACKAGE =
            "CONSUME_REPLICA_PACKAGE";

    /**
     * private constructor to prevent instances of this class from being created.
     */
    private Action() {

    }
}
