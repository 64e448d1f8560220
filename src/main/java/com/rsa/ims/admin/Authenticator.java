package com.rsa.ims.admin;

import com.rsa.common.GUID;

/**
 * An authentication method known to IMS (a row of IMS_AUTHN_METHOD): its bit index in a
 * principal's {@link com.rsa.ims.common.AuthenticatorBitSet}, its names, whether it is enabled,
 * auto-assigned at registration and offered as a secondary method for risk-based authentication.
 */
public class Authenticator {

	/**
	 * Plain mutable bean: setters store values as given with no validation, so until set the guid
	 * and strings are null, index and type are 0 and every flag is false.
	 */
	private GUID guid;
	private int index;
	private String name;
	private String methodName;
	private String componentName;
	private String notes;
	private boolean enabled;
	private boolean autoRegistrationAssign;
	private int type;
	private boolean supportedForRBASecondaryAuthentication;

	/**
	 * No equals or hashCode is defined, so two instances with the same guid are still distinct
	 * keys in sets and maps.
	 */
	public GUID getGuid() {
		return this.guid;
	}

	public void setGuid(final GUID argGuid) {
		this.guid = argGuid;
	}

	public int getIndex() {
		return this.index;
	}

	/**
	 * Any int is stored; nothing in this class checks that it fits a bit position.
	 */
	public void setIndex(final int argIndex) {
		this.index = argIndex;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String argName) {
		this.name = argName;
	}

	public String getMethodName() {
		return this.methodName;
	}

	public void setMethodName(final String argMethodName) {
		this.methodName = argMethodName;
	}

	public String getComponentName() {
		return this.componentName;
	}

	public void setComponentName(final String argComponentName) {
		this.componentName = argComponentName;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(final String argNotes) {
		this.notes = argNotes;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(final boolean argEnabled) {
		this.enabled = argEnabled;
	}

	public boolean isAutoRegistrationAssign() {
		return this.autoRegistrationAssign;
	}

	public void setAutoRegistrationAssign(final boolean argAutoRegistrationAssign) {
		this.autoRegistrationAssign = argAutoRegistrationAssign;
	}

	public int getType() {
		return this.type;
	}

	public void setType(final int argType) {
		this.type = argType;
	}

	public boolean isSupportedForRBASecondaryAuthentication() {
		return this.supportedForRBASecondaryAuthentication;
	}

	public void setSupportedForRBASecondaryAuthentication(final boolean argSupportedForRBASecondaryAuthentication) {
		this.supportedForRBASecondaryAuthentication = argSupportedForRBASecondaryAuthentication;
	}

}
