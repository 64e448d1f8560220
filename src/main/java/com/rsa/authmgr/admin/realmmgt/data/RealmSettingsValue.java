/*
 * Predefined realm setting values. toString returns the stored text, which equals the constant
 * name, so the converter can write it out and read it back with valueOf.
 */
package com.rsa.authmgr.admin.realmmgt.data;

public enum RealmSettingsValue {
    
    EMPTY("EMPTY"),
    
    AM_AUTOREG_SUPPORT_FULL("AM_AUTOREG_SUPPORT_FULL"), AM_AUTOREG_SUPPORT_PARTIAL("AM_AUTOREG_SUPPORT_PARTIAL"), AM_AUTOREG_SUPPORT_DISABLED("AM_AUTOREG_SUPPORT_DISABLED"),
    AM_SECURID_AUTH_PIN("AM_SECURID_AUTH_PIN"), AM_SECURID_AUTH_NOPIN("AM_SECURID_AUTH_NOPIN"),
    TRUE("TRUE"), FALSE("FALSE");
    
    private String value;

    RealmSettingsValue(String value) {
        this.value = value;
    }

    public String toString() {
        return this.value;
    }

}
