/*
 * Plain holder describing one realm setting: its name, its type, its allowed or default values and
 * a numeric range. RealmSettingsAccessSQL fills it from a default-settings row, and min and max
 * stay 0 when the stored XML omits them.
 */
package com.rsa.authmgr.internal.admin.realmmgt.dal;

import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsListDTO;

public class RealmSettingsDefinition {
    private String settingName;
    private RealmSettingsListDTO.RealmSettingType type;
    /**
     * The array is stored and returned as given, so callers share the same array instance.
     */
    private String[] defaultValues;
    private long minValue;
    private long maxValue;

    public static int counter = 0;

    public String[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(String[] defaultValues) {
        this.defaultValues = defaultValues;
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

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public RealmSettingsListDTO.RealmSettingType getType() {
        return type;
    }

    public void setType(RealmSettingsListDTO.RealmSettingType type) {
        this.type = type;
    }
}
