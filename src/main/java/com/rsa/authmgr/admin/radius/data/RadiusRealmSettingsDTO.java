/*
 * Holds the settings of one RADIUS realm as a serializable object: two GUIDs, a name, a
 * description, a profile preference, a default profile, and whether and in what format a
 * user-extension attribute is sent. The GUIDs can be set as objects or as strings. The string
 * setters parse the text, and setSdGuidStr also rewrites the name, so whichever of setSdGuidStr
 * and setName runs last decides the name. toString and fetchSimpleDomainObjectDetails read these
 * fields at call time to describe the realm in logs and audit records.
 */
package com.rsa.authmgr.admin.radius.data;

import com.rsa.authmgr.radius.common.CommonUtils;
import com.rsa.authmgr.radius.common.RadiusDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RadiusRealmSettingsDTO implements Serializable{
	
	private static final long serialVersionUID = 2059499754715643761L;

	/**
	 * rowVersion starts at this value and keeps it until setRowVersion is called.
	 */
	public static final int DEFAULT_INT = -1;
	
	/**
	 * defaultProfile starts at this sentinel rather than null, so compare against this constant to
	 * detect that no profile was chosen.
	 */
	public static final String PROFILE_NONE_SELECTED = "__NONE__";
	
	/**
	 * Each constant carries its own name as text, which getPrefType returns.
	 */
	public enum RadiusProfilePref {
		AGENT_PROFILE ("AGENT_PROFILE"),
		
		USER_PROFILE ("USER_PROFILE");
		
		private final String pref;
		
		RadiusProfilePref(String p_pref) {
			this.pref = p_pref;
		}

		public String getPrefType() {
			return this.pref;
		}
	}
	
	/**
	 * getFormatType returns the same text as the constant's name, such as DATA_ONLY.
	 */
	public enum RadiusUserExtAttrFormat {
		FULL ("FULL"),
		
		SUFFIX_AND_DATA ("SUFFIX_AND_DATA"),
		
		DATA_ONLY ("DATA_ONLY");
		
		private final String formatType;
		
		RadiusUserExtAttrFormat(String formatType) {
			this.formatType = formatType;
		}

		public String getFormatType() {
			return this.formatType;
		}
	}
	
	private GUID guid;
	private GUID sdGuid;	
	private String name;
	private String description;
	/**
	 * Defaults are user profile preferred, no default profile, data-only format, extension not
	 * sent, and a row version of -1.
	 */
	private RadiusProfilePref profilePref = RadiusProfilePref.USER_PROFILE;
	private String defaultProfile = PROFILE_NONE_SELECTED;
	private RadiusUserExtAttrFormat radiusUserExtFormat = RadiusUserExtAttrFormat.DATA_ONLY;
	private boolean sendRadiusUserExt = false;
	private long rowVersion = DEFAULT_INT;

	public String getDefaultProfile() {
		return defaultProfile;
	}

	public void setDefaultProfile(String defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getGuidStr() {
		return CommonUtils.convertGuidToString(this.guid);
	}
	
	/**
	 * The parse runs before the assignment, so if GUID.parse2 throws UnknownGUIDTypeException,
	 * guid keeps its previous value.
	 */
	public void setGuidStr(String guidStr) throws GUID.UnknownGUIDTypeException {
		this.guid = GUID.parse2(guidStr);
	}
	
	public RadiusProfilePref getProfilePref() {
		return profilePref;
	}

	public void setProfilePref(RadiusProfilePref profilePref) {
		this.profilePref = profilePref;
	}

	public String getSdGuidStr() {
		return CommonUtils.convertGuidToString(this.sdGuid);
	}
	
	/**
	 * The GUID is parsed first, so a parse failure leaves both sdGuid and name unchanged. On
	 * success the name becomes REALM_ followed by the raw input text, so input X gives REALM_X.
	 */
	public void setSdGuidStr(String sdGuidStr) throws GUID.UnknownGUIDTypeException {
		this.sdGuid = GUID.parse2(sdGuidStr);
		this.name = new StringBuilder("REALM_")
		.append(sdGuidStr)
		.toString();
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public GUID getGuid() {
		return guid;
	}

	public void setGuid(GUID guid) {
		this.guid = guid;
	}

	public GUID getSdGuid() {
		return sdGuid;
	}

	public void setSdGuid(GUID sdGuid) {
		this.sdGuid = sdGuid;
	}

	@Override
	public String toString() {
		// profilePref is dereferenced, so this throws NullPointerException if setProfilePref was
		// given null. sdGuid, description and rowVersion are not printed.
		return new ToStringBuilder(this)
				.append("name", this.name)
				.append("profilePref", this.profilePref.getPrefType())
				.append("defaultProfile", this.defaultProfile)
				.append("sendRadiusUserExt", this.sendRadiusUserExt)
				.append("radiusUserExtFormat", this.radiusUserExtFormat)
				.append("guid", this.guid)
				.toString();
	}

	public long getRowVersion() {
		return rowVersion;
	}

	public void setRowVersion(long rowVersion) {
		this.rowVersion = rowVersion;
	}
	
	/**
	 * @return audit details describing this realm
	 */
	public DomainObjectDetails fetchSimpleDomainObjectDetails() {
		
		// The record has type RADIUS_POLICY and takes the name, guid and sdGuid as they are at
		// call time, so set those fields before calling this.
		return new SimpleDomainObjectDetails(RadiusDomainObjectType.RADIUS_POLICY,
				getName(),
				guid,
				sdGuid);
	}

	public RadiusUserExtAttrFormat getRadiusUserExtFormat() {
		return radiusUserExtFormat;
	}

	public void setRadiusUserExtFormat(RadiusUserExtAttrFormat radiusUserExtFormat) {
		this.radiusUserExtFormat = radiusUserExtFormat;
	}

	public boolean isSendRadiusUserExt() {
		return sendRadiusUserExt;
	}

	public void setSendRadiusUserExt(boolean sendRadiusUserExt) {
		this.sendRadiusUserExt = sendRadiusUserExt;
	}
	
	
}
