/*
 * Loads riat.properties from the classpath root once, when the class initialises, and serves every
 * lookup from that shared Properties; a read failure becomes a RuntimeException that stops class
 * initialisation.
 */
package com.rsa.riat.ws.security.trust.impl;

import java.io.IOException;
import java.util.Properties;

public class STSConfigPropertiesReader {

	protected static final String PROPERTIES_LOCATION = "/riat.properties";

	private static Properties pluginProperties = new Properties();

	public static final String XML_PARSER_POOL_SIZE = "XML_PARSER_POOL_SIZE";

	static {
		try 
		{
			pluginProperties.load(STSConfigPropertiesReader.class.getResourceAsStream(PROPERTIES_LOCATION));
		}
		catch (IOException ex)
		{
			throw new RuntimeException("Could not load Plugin Config", ex);
		}

	}

	public static String getPropertyValue(String key) {
		return pluginProperties.getProperty(key);
	}

}
