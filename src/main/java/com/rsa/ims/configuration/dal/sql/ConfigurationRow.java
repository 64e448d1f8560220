package com.rsa.ims.configuration.dal.sql;

/**
 * One row of a configuration value: the name, the row id (null for a row not
 * yet stored) and the value.
 */
class ConfigurationRow {

	private final String name;

	private final String id;

	private final String value;

	/**
	 * All three fields are final, so a row never changes after it is built. id may be null.
	 */
	ConfigurationRow(String name, String id, String value) {
		this.name = name;
		this.id = id;
		this.value = value;
	}

	String getName() {
		return name;
	}

	String getId() {
		return id;
	}

	String getValue() {
		return value;
	}
}
