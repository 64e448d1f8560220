/*
 * Serializable bean that carries one realm setting between callers and the administration layer.
 * It holds the realm and setting identifiers as typed GUID strings, the setting name and a
 * predefined value as enums, a free-text value for settings that take one, and a row version. The
 * converter parses the GUID strings. It uses the subclass's type to choose between the enum value
 * and the free-text value.
 */
package com.rsa.authmgr.admin.realmmgt.data;

import java.io.Serializable;

public class RealmSettingsDTO implements Serializable {

    private static final long serialVersionUID = 4289182605415400777L;

    /**
     * Typed GUID string. The converter fills it from getTypedGuid and reads it back with
     * GUID.parse2.
     */
    private String realmGuid;

    private RealmSettingsName realmSettingName;

    /**
     * Set by the converter only when the type is not user-given; otherwise it stays null.
     */
    private RealmSettingsValue realmSettingValue;

    /**
     * Free text used in place of realmSettingValue when the type is UG_STRING or UG_INTEGER.
     */
    private String userGivenValue;

    private String realmSettingGuid;

    /**
     * Copied unchanged through every conversion between the public, business and storage forms.
     */
    private long rowVersion;

    public RealmSettingsDTO() {
        // default public constructor
    }

    /**
     * @return the realmGuid
     */
    public String getRealmGuid() {
        return realmGuid;
    }

    /**
     * @param realmGuid
     *            the realmGuid to set
     */
    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    /**
     * @return the realmSettingName
     */
    public RealmSettingsName getRealmSettingName() {
        return realmSettingName;
    }

    /**
     * @param realmSettingName
     *            the realmSettingName to set
     */
    public void setRealmSettingName(RealmSettingsName realmSettingName) {
        this.realmSettingName = realmSettingName;
    }

    /**
     * @return the realmSettingValue
     */
    public RealmSettingsValue getRealmSettingValue() {
        return realmSettingValue;
    }

    /**
     * @param realmSettingValue
     *            the realmSettingValue to set
     */
    public void setRealmSettingValue(RealmSettingsValue realmSettingValue) {
        this.realmSettingValue = realmSettingValue;
    }

    /**
     * @return the realmSettingGuid
     */
    public String getRealmSettingGuid() {
        return realmSettingGuid;
    }

    /**
     * @param realmSettingGuid
     *            the realmSettingGuid to set
     */
    public void setRealmSettingGuid(String realmSettingGuid) {
        this.realmSettingGuid = realmSettingGuid;
    }

    /**
     * @return the rowVersion
     */
    public long getRowVersion() {
        return rowVersion;
    }

    /**
     * @param rowVersion
     *            the rowVersion to set
     */
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String toString() {
        // Prints realm GUID, setting GUID, name, value and row version in that order;
        // userGivenValue is left out, and null fields print as "null".
        StringBuilder builder = new StringBuilder();
        builder.append("["); //$NON-NLS-1$
        builder.append(realmGuid).append(" , ");
        builder.append(realmSettingGuid).append(" , ");
        builder.append(realmSettingName).append(" , ");
        builder.append(realmSettingValue).append(" , ");
        builder.append(rowVersion);
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }

    public String getUserGivenValue() {
        return userGivenValue;
    }

    public void setUserGivenValue(String userGivenValue) {
        this.userGivenValue = userGivenValue;
    }
}
