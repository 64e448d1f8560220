/*
 * Extends the setting bean with metadata about which values a setting accepts: its type, the
 * allowed values and a numeric range. When settings are read, the converter fills these fields
 * from the stored setting definition. Its type then decides whether the enum value or the
 * user-given text holds the setting.
 */
package com.rsa.authmgr.admin.realmmgt.data;

public class RealmSettingsListDTO extends RealmSettingsDTO {

    public RealmSettingsListDTO() {

    }

    private static final long serialVersionUID = 1635473637802178108L;

    public enum RealmSettingType {
        /**
         * UG_STRING and UG_INTEGER mark free-text values kept in userGivenValue; the other types
         * use a RealmSettingsValue constant.
         */
        BOOLEAN, STRING, INTEGER, UG_STRING, UG_INTEGER;
    }

    private String[] allPossibleValues;
    private RealmSettingType type;
    private long minValue;
    private long maxValue;

    public String[] getAllPossibleValues() {
        return allPossibleValues;
    }

    public void setAllPossibleValues(String[] allPossibleValues) {
        this.allPossibleValues = allPossibleValues;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public long getMinValue() {
        return minValue;
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public RealmSettingType getType() {
        return type;
    }

    public void setType(RealmSettingType type) {
        this.type = type;
    }

    /**
     * Shows only name, enum value and realm GUID, so user-given text and metadata never appear.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("["); //$NON-NLS-1$
        builder.append(this.getRealmSettingName()).append(" , ");
        builder.append(this.getRealmSettingValue()).append(" , ");
        builder.append(this.getRealmGuid());
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }
}
