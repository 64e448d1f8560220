/*
 * Holds one realm setting as a Serializable value object. It carries the owning realm and setting
 * GUIDs, the setting's name and value as text, and a row version, plus the type, allowed values,
 * minimum and maximum that describe what the value may be. Instances are filled through setters or
 * copied from another instance.
 */
package com.rsa.authmgr.internal.admin.realmmgt;

import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsListDTO;
import com.rsa.common.GUID;

import java.io.Serializable;

public class RealmSettingsBizDTO implements Serializable {
	/**
	 * Fixes the version of the serialized form; changing it makes instances serialized before the
	 * change fail to deserialize.
	 */
	private static final long serialVersionUID = -4711125034519000216L;
	private GUID realmGUID;
	private String realmSettingName;
	private String realmSettingValue;
	private GUID realmSettingGUID;
	private long rowVersion;
	private String[] allPossibleValues;
	private RealmSettingsListDTO.RealmSettingType type;
	private long minValue;
	private long maxValue;
	
	/**
	 * Leaves every reference null and the three long fields at zero.
	 */
	public RealmSettingsBizDTO() {
		
	}
	
	/**
	 * Copies each field, but allPossibleValues is copied by reference, so both objects share one
	 * array and an element changed through either one is seen by both.
	 */
	public RealmSettingsBizDTO(RealmSettingsBizDTO rs) {
		this.allPossibleValues = rs.allPossibleValues;
		this.maxValue =rs.maxValue;
		this.minValue = rs.minValue;
		this.realmGUID = rs.realmGUID;
		this.realmSettingGUID = rs.realmSettingGUID;
		this.realmSettingName = rs.realmSettingName;
		this.realmSettingValue = rs.realmSettingValue;
		this.rowVersion = rs.rowVersion;
		this.type = rs.type;
	}
	
	
	


	/**
	 * Returns the stored array itself, not a copy, so callers can change this object's allowed
	 * values through it.
	 */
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



	/**
	 * minValue and maxValue default to 0 and are not checked against each other or against the
	 * value here.
	 */
	public long getMinValue() {
		return minValue;
	}



	public void setMinValue(long minValue) {
		this.minValue = minValue;
	}



	public RealmSettingsListDTO.RealmSettingType getType() {
		return type;
	}



	public void setType(RealmSettingsListDTO.RealmSettingType type) {
		this.type = type;
	}



	public GUID getRealmGUID() {
		return realmGUID;
	}


	public void setRealmGUID(GUID realmGUID) {
		this.realmGUID = realmGUID;
	}


	public String getRealmSettingName() {
		return realmSettingName;
	}


	public void setRealmSettingName(String realmSettingName) {
		this.realmSettingName = realmSettingName;
	}


	public String getRealmSettingValue() {
		return realmSettingValue;
	}


	public void setRealmSettingValue(String realmSettingValue) {
		this.realmSettingValue = realmSettingValue;
	}


	public GUID getRealmSettingGUID() {
		return realmSettingGUID;
	}


	public void setRealmSettingGUID(GUID realmSettingGUID) {
		this.realmSettingGUID = realmSettingGUID;
	}


	public long getRowVersion() {
		return rowVersion;
	}


	public void setRowVersion(long rowVersion) {
		this.rowVersion = rowVersion;
	}
	

}
