package com.rsa.authmgr.internal.admin.realmmgt.dal;

import static org.junit.Assert.assertEquals;

import com.rsa.ims.common.IMSGUID;

import org.junit.Test;

/**
 * Realm settings are the same setting when their ids are.
 */
public class RealmSettingsTest {

    private static RealmSettings setting(String name) {
        RealmSettings setting = new RealmSettings();
        setting.setId( new IMSGUID( "setting-1" ) );
        setting.setRealmSettingName( name );
        return setting;
    }

    @Test
    public void settingsWithTheSameIdHaveTheSameHashCode() {
        RealmSettings loaded = setting( "lockout" );
        RealmSettings renamed = setting( "lockout.renamed" );
        assertEquals( loaded, renamed );
        assertEquals( loaded.hashCode(), renamed.hashCode() );
    }
}
