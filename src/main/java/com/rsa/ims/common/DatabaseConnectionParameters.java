/*
 * Pairs a database URL with its connection properties; both are set once in the constructor and
 * returned as given.
 */
package com.rsa.ims.common;

import java.util.Properties;

public class DatabaseConnectionParameters {
	private final String url;
	private final Properties properties;

	public DatabaseConnectionParameters(String url, Properties properties) {
		this.url = url;
		// The caller's Properties object is kept without copying, so later changes to it show
		// through getProperties.
		this.properties = properties;
	}

	public String getURL() {
		return url;
	}

	public Properties getProperties() {
		return properties;
	}
}
