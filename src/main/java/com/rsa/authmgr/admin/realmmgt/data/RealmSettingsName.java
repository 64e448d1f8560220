/*
 * Realm setting names known to the public API; each constant stores its own name as text, and the
 * converter resolves stored names with valueOf.
 */
package com.rsa.authmgr.admin.realmmgt.data;

public enum RealmSettingsName {
    
    AM_SECURID_AUTH("AM_SECURID_AUTH"), AM_DELETE_REPLACE_TOKENS("AM_DELETE_REPLACE_TOKENS"), AM_AUTOREG_SUPPORT("AM_AUTOREG_SUPPORT"), AM_REST_SERVICE_SUPPORT("AM_REST_SERVICE_SUPPORT");
    
    private String settingName;

    RealmSettingsName(String settingName) {
        this.settingName = settingName;
    }
    /**
     * @return the settingName
     */
    public String getSettingName() {
        return settingName;
    }
    
}
