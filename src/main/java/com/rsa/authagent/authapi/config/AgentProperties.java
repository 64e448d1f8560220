package com.rsa.authagent.authapi.config;

import com.rsa.authagent.authapi.AuthSessionFactory;
import com.rsa.authagent.authapi.logger.AbstractLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * AgentProperties
 * Agent configuration built from the built-in defaults, overridden by a
 * properties file and then by system properties.
 */
public class AgentProperties extends Properties implements AgentConfig {

	// Default configuration values
	// Parameter, value pairs
	private static final String[][] DEFAULT_ENTRIES = {
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("GIOG")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("GIOG")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("GIOG")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("GIOG")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("OO")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("")},
		{AuthSessionFactory.decodeString(""), AbstractLogger.LOG_INFO},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("OO")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("OO")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("OO")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("OO")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("OO")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("OO")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("OO")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("OO")},
		{AuthSessionFactory.decodeString(""), AuthSessionFactory.decodeString("723")}
	};
	// Property file information
	public static final String PROPERTIES_FILE = "rsa_api.properties";
	public static final String LOG_FILE = "rsa_api.log";
	public static final String DEBUG_LOG_FILE = "rsa_api_debug.log";
	public static final String SDCONF_FILE = "sdconf.rec";
	public static final String JASTATUS_FILE = "JAStatus.1";
	public static final String SDOPTS_FILE = "sdopts.rec";
	public static final String FILE_KEY = "FILE";
	public static final String EMPTY_VALUE = "";

	// Path of the properties file that was last loaded successfully
	private static PathHolder pathHolder = new PathHolder(null);

	private static final String SECURID_KEY = "securid";

	public AgentProperties()
	{
		this(pathHolder.getPath());
	}

	public AgentProperties(String pathName)
	{
		// Create the defaults holder used for each property map
		defaults = new Properties();

		// Always load up the the default table
		loadDefaults(DEFAULT_ENTRIES);

		// Override the built-in defaults with the properties file
		loadFile(pathName);

		// Override the above with system properties
		loadSystemProperties();
	}

	public String getConfigPath() {
		return pathHolder.getPath();
	}

	private void loadDefaults(String[][] entries) {
		if (entries == null || entries.length == 0) {
			return;
		}

		// For each entry, trim both the parameter and value and add it as a default property.
		// Entries with an empty parameter or value are skipped.
		int i;
		for (i = 0; i < entries.length; i++) {
			if (entries[i].length >= 2) {
				String param = entries[i][0];
				String value = entries[i][1];
				if (param != null && value != null) {
					param = param.trim();
					value = value.trim();

					if (param.length() == 0 || value.length() == 0) {
						continue;
					}

					defaults.setProperty(param, value);
				}
			}
		}
	}

	private void loadFile(String input) {

		if (input==null || input.length()==0)
		{
			input=AuthSessionFactory.decodeString("");
		}

		File f = null; // awaits proper initialization later in this method
		FileInputStream in = null; // awaits proper initialization later in this method
		Properties properties = new Properties();
		String key = null;
		String value = null;
		try {
			// Set up the properties file
			f = new File(input);

			// If the input is a directory, look for the default file name inside it.
			if (f.isDirectory()) {
				f = new File(f, AuthSessionFactory.decodeString(""));
			}
		} catch (NullPointerException ignored) {
			return;
		}
		catch (SecurityException ignored)
		{
			return;
		}

		// If this file doesn't exist or is not readable, we have no luck.
		try {
			in = new FileInputStream(f);
		} catch (FileNotFoundException ignored) {
			return;
		}

		// Attempt to load the properties.
		try{
			properties.load(in);
		}
		catch (IOException ignored) {
			return;
		}

		// Set the singleton value to the path used indicating where properties were successfully read from.
		synchronized(pathHolder) {
			pathHolder.setPath(input);
		}

		// We will read the properties into the defaults
		int i;
		for (i = 0; i < DEFAULT_ENTRIES.length; i++) {
			key = DEFAULT_ENTRIES[i][0];
			if (key != null) {
				key = key.trim();
				if (key.length() == 0) {
					continue;
				}
				value = properties.getProperty(key);
				if (value != null) {
					value = value.trim();
					if (value.length() == 0) {
						continue;
					}
					defaults.setProperty(key, value);
				}
			}
		}
	}

	private void loadSystemProperties() {
		// Read overrides for the known keys from the system properties
		String key, value;
		Properties properties = new Properties(System.getProperties());
		int i;

		for (i = 0; i < DEFAULT_ENTRIES.length; i++) {
			key = DEFAULT_ENTRIES[i][0];
			if (key != null) {
				key = key.trim();
				if (key.length() == 0) {
					continue;
				}

				value = properties.getProperty(key);
				if (value != null) {
					value = value.trim();

					// Empty strings or strings without values are skipped
					if (value.length() == 0) {
						continue;
					}

					defaults.setProperty(key, value);
				}
			}
		} // for i
	} // loadSystemProperties

	/**
	 * PathHolder
	 * Mutable holder for the path shared between the 
	 * loadFile workflow and AgentProperties instances.
	 */
	private static class PathHolder {

		private String path;

		PathHolder(String inPath)
		{
			this.setPath(inPath);
		}

		void setPath(String p)
		{
			path = p;
		}

		String getPath()
		{
			return path;
		}

	}
}
