/*
 * Declares the realm settings operations: batch create and update from lists of
 * RealmSettingsBizDTO, delete by realm GUID, lookups of all settings, of one named setting or of
 * the SecurID authentication setting, and creation of default settings for a realm. Because it
 * extends InitializingBean, Spring calls the implementation's afterPropertiesSet once its
 * properties are set.
 */
package com.rsa.authmgr.internal.admin.realmmgt;

import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsName;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;

public interface RealmSettingsAdministration extends InitializingBean{
	
	public static final String BEAN_NAME = "RealmSettingsAdministration";
	
	public boolean createRealmSettings(List<RealmSettingsBizDTO> settings)throws DuplicateDataException, InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException; 
	
	public boolean updateRealmSettings(List<RealmSettingsBizDTO> settings) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException, InsufficientPrivilegeException;
	
	public boolean deleteRealmSettings(GUID realmGUID) throws ObjectInUseException, InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException;

	public List<RealmSettingsBizDTO> lookupRealmSettings(GUID realmGUID) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException;
	
	public RealmSettingsBizDTO lookupRealmSetting(GUID realmGUID,RealmSettingsName settingName) throws InvalidArgumentException,DataNotFoundException, InsufficientPrivilegeException;
	
	/**
	 * Unlike the general lookups, this method and trustedLookupRealmSetting do not declare
	 * InsufficientPrivilegeException.
	 */
	public RealmSettingsBizDTO lookupRealmSecurIDAuthSetting(GUID realmGUID) throws InvalidArgumentException, DataNotFoundException ;
	
	public RealmSettingsBizDTO trustedLookupRealmSetting(GUID realmGUID, RealmSettingsName settingName)throws InvalidArgumentException, DataNotFoundException;
	/**
	 * Declares no checked exceptions, so callers get no compile-time signal that it can fail.
	 */
	public void createDefaultRealmSettngs(GUID realmGUID);
	
	
}
