/*
 * Mutable holder pairing one admin role GUID with one principal GUID; it is the record type handed
 * to the admin role link replication callback.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

public class AdminRolePrincipalLinkDTO {
	private GUID adminRoleGUID;
	private GUID principalGUID;

	/**
	 * Constructs a new AdminRolePrincipalLinkDTO
	 */
	public AdminRolePrincipalLinkDTO(GUID roleGuid, GUID principalGuid) {
		this.setAdminRoleGUID(roleGuid);
		this.setPrincipalGUID(principalGuid);
	}

	/**
	 * The no-argument form leaves both GUIDs null until the setters are called.
	 */
	public AdminRolePrincipalLinkDTO() {
	}

	public void setAdminRoleGUID(GUID adminRoleGUID) {
		this.adminRoleGUID = adminRoleGUID;
	}

	public void setPrincipalGUID(GUID principalGUID) {
		this.principalGUID = principalGUID;
	}

	public GUID getPrincipalGUID() {
		return principalGUID;
	}

	public GUID getAdminRoleGUID() {
		return adminRoleGUID;
	}
}
