package com.rsa.riat.ws.security.trust.authn;

/**
 * A user attribute to put into the issued token's attribute statement: its name, name format,
 * friendly name and values.
 */
public class AttributeInfo {

	private final String name;

	private final Object[] values;

	private final String friendlyName;

	private final String nameFormat;

	/**
	 * Nothing is checked, so any argument may be null.
	 */
	public AttributeInfo(String name, Object[] values, String friendlyName, String nameFormat) {
		this.name = name;
		// The array is stored and returned as is, so every holder of it sees the others' changes.
		this.values = values;
		this.friendlyName = friendlyName;
		this.nameFormat = nameFormat;
	}

	public String getName() {
		return name;
	}

	public Object[] getValues() {
		return values;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getNameFormat() {
		return nameFormat;
	}
}
