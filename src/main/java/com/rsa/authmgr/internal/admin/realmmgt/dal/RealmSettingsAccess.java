/*
 * Data access contract for realm settings, adding lookups of setting definitions by name or in
 * full, and of all stored settings for one realm, on top of the generic object access.
 */
package com.rsa.authmgr.internal.admin.realmmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.GUID;

import java.util.List;

public interface RealmSettingsAccess extends DataObjectAccess<RealmSettings> {
    String BEAN_NAME = "RealmSettingsAccess"; //$NON-NLS-1$

    public RealmSettingsDefinition getRealmSettingsDef(String settingName);

    public List<RealmSettingsDefinition> getAllRealmSettingsDefintion();

    public List<RealmSettings> getAllRealmSettings(GUID realmId);
   
}
