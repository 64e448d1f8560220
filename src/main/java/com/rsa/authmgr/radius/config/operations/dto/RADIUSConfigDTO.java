package com.rsa.authmgr.radius.config.operations.dto;

import com.rsa.authmgr.admin.radius.data.ReplicaType;

import java.io.Serializable;

/**
 * Carries every field needed to configure a RADIUS server in one serializable object; no field is
 * checked here and any of them may be null.
 */
public class RADIUSConfigDTO implements Serializable {

	
	private static final long serialVersionUID = 7102046266457782417L;
	
	/**
	 * Fields have package access, so classes in this package can read and write them without the
	 * accessors.
	 */
	ReplicaType radiusServerType;
	ReplicaType serverType ;
	String radiusAction;
	String realmGuid;
	String radiusIp;
	String radiusHost;
	/**
	 * Holds a password as a plain String and is serialized together with the rest of this object.
	 */
	String masterPassword;
	String radiusPrimaryIp;
	String radiusPrimaryHost ;
	/**
	 * Holds the shared secret as a plain String, serialized along with the other fields.
	 */
	String radiusSecret ;
	String radiusOCAdminId ;
	String radiusOCAdminPwd ;
	/**
	 * The accessors use AMPrimaryHost, so bean-style property names come from getAMPrimaryHost
	 * rather than the field name.
	 */
	String aMPrimaryHost ;
	
	/**
	 * @return the radiusServerType
	 */
	public ReplicaType getRadiusServerType() {
		return radiusServerType;
	}
	/**
	 * @param radiusServerType the radiusServerType to set
	 */
	public void setRadiusServerType(ReplicaType radiusServerType) {
		this.radiusServerType = radiusServerType;
	}
	/**
	 * @return the serverType
	 */
	public ReplicaType getServerType() {
		return serverType;
	}
	/**
	 * @param serverType the serverType to set
	 */
	public void setServerType(ReplicaType serverType) {
		this.serverType = serverType;
	}
	/**
	 * @return the realmGuid
	 */
	public String getRealmGuid() {
		return realmGuid;
	}
	/**
	 * @param realmGuid the realmGuid to set
	 */
	public void setRealmGuid(String realmGuid) {
		this.realmGuid = realmGuid;
	}
	
	
	/**
	 * @return the radiusIp
	 */
	public String getRadiusIp() {
		return radiusIp;
	}
	/**
	 * @param radiusIp the radiusIp to set
	 */
	public void setRadiusIp(String radiusIp) {
		this.radiusIp = radiusIp;
	}
	/**
	 * @return the radiusHost
	 */
	public String getRadiusHost() {
		return radiusHost;
	}
	/**
	 * @param radiusHost the radiusHost to set
	 */
	public void setRadiusHost(String radiusHost) {
		this.radiusHost = radiusHost;
	}
	public void setMasterPassword(String masterPassword) {
		this.masterPassword = masterPassword;
	}
	public String getMasterPassword() {
		return masterPassword;
	}
	
	/**
	 * @param radiusAction the radiusAction to set
	 */
	public void setRadiusAction(String radiusAction) {
		this.radiusAction = radiusAction;
	}
	/**
	 * @return the radiusAction
	 */
	public String getRadiusAction() {
		return radiusAction;
	}
	
	/**
	 * @return the radiusPrimaryIp
	 */
	public String getRadiusPrimaryIp() {
		return radiusPrimaryIp;
	}
	/**
	 * @param radiusPrimaryIp the radiusPrimaryIp to set
	 */
	public void setRadiusPrimaryIp(String radiusPrimaryIp) {
		this.radiusPrimaryIp = radiusPrimaryIp;
	}
	/**
	 * @return the radiusPrimaryHost
	 */
	public String getRadiusPrimaryHost() {
		return radiusPrimaryHost;
	}
	/**
	 * @param radiusPrimaryHost the radiusPrimaryHost to set
	 */
	public void setRadiusPrimaryHost(String radiusPrimaryHost) {
		this.radiusPrimaryHost = radiusPrimaryHost;
	}
	/**
	 * @return the radiusSecret
	 */
	public String getRadiusSecret() {
		return radiusSecret;
	}
	/**
	 * @param radiusSecret the radiusSecret to set
	 */
	public void setRadiusSecret(String radiusSecret) {
		this.radiusSecret = radiusSecret;
	}
	/**
	 * @return the radiusOCAdminId
	 */
	public String getRadiusOCAdminId() {
		return radiusOCAdminId;
	}
	/**
	 * @param radiusOCAdminId the radiusOCAdminId to set
	 */
	public void setRadiusOCAdminId(String radiusOCAdminId) {
		this.radiusOCAdminId = radiusOCAdminId;
	}
	/**
	 * @return the radiusOCAdminPwd
	 */
	public String getRadiusOCAdminPwd() {
		return radiusOCAdminPwd;
	}
	/**
	 * @param radiusOCAdminPwd the radiusOCAdminPwd to set
	 */
	public void setRadiusOCAdminPwd(String radiusOCAdminPwd) {
		this.radiusOCAdminPwd = radiusOCAdminPwd;
	}
	/**
	 * @return the aMPrimaryHost
	 */
	public String getAMPrimaryHost() {
		return aMPrimaryHost;
	}
	/**
	 * @param aMPrimaryHost the aMPrimaryHost to set
	 */
	public void setAMPrimaryHost(String aMPrimaryHost) {
		this.aMPrimaryHost = aMPrimaryHost;
	}

}
