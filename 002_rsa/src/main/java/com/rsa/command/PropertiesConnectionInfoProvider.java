package com.rsa.command;

import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import java.io.FileInputStream;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.Constants;

public class PropertiesConnectionInfoProvider implements ConnectionInfoProvider, InitializingBean {

	/**
	 * Never use system Properties.
	 */
	public static final int SYSTEM_PROPERTIES_MODE_NEVER = 0;
	/**
	 * Fall back to system Properties if Properties do not contain a key.
	 */
	public static final int SYSTEM_PROPERTIES_MODE_FALLBACK = 1;
	/**
	 * Use system Properties and override key in Properties if present in system Properties.
	 */
	public static final int SYSTEM_PROPERTIES_MODE_OVERRIDE = 2;

	private static final Constants constants = new Constants(PropertiesConnectionInfoProvider.class);

	private Properties properties = null;
	private String propertiesFile = null;
	private int systemPropertiesMode = SYSTEM_PROPERTIES_MODE_FALLBACK;

	/**
	 * {@inheritDoc}
	 */
	public void afterPropertiesSet() throws Exception {
		if (this.propertiesFile != null) {
			try (FileInputStream fis = new FileInputStream(this.propertiesFile)) {
				this.properties = new Properties();
				this.properties.load(fis);
			}
		}
		else if (this.properties == null){
			throw new IllegalArgumentException("Must provide either a properties file or a collection of properties");
		}
	}


	/**
	 * Set the system property mode by the name of the corresponding constant,
	 * e.g. "SYSTEM_PROPERTIES_MODE_OVERRIDE".
	 * @param constantName name of the constant
	 * @throws IllegalArgumentException if the supplied value is not resolvable
	 *                    to one of the <code>SYSTEM_PROPERTIES_MODE_XXX</code> constants
	 * @see #SYSTEM_PROPERTIES_MODE_FALLBACK
	 */
	public void setSystemPropertiesModeName(String constantName) throws IllegalArgumentException {
		// Only names of this class's constants resolve; any other name throws
		// IllegalArgumentException.
		this.systemPropertiesMode = constants.asNumber(constantName).intValue();
	}

	/**
	 * Set how to check system properties: as fallback, as override, or never.
	 * <p>The default is "fallback": If a key is not found in the
	 * specified properties, a system property will be tried.
	 * "override" will check for a system property first, before trying the
	 * specified properties. "never" will not check system properties at all.
	 * @see #SYSTEM_PROPERTIES_MODE_NEVER
	 * @see #SYSTEM_PROPERTIES_MODE_FALLBACK
	 * @see #SYSTEM_PROPERTIES_MODE_OVERRIDE
	 * @see #setSystemPropertiesModeName
	 */
	public void setSystemPropertiesMode(int systemPropertiesMode) {
		this.systemPropertiesMode = systemPropertiesMode;
	}

	public void setPropertiesFile(String propertiesFile) {
		this.propertiesFile = propertiesFile;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}


	/**
	 * {@inheritDoc}
	 */
	public String getStringValue(final String key)
    throws ValueNotFoundException, FieldException {
		String value = null;
		if (this.systemPropertiesMode == PropertiesConnectionInfoProvider.SYSTEM_PROPERTIES_MODE_OVERRIDE) {
			value = System.getProperty(key);
		}

		if (value == null) {
			// Throws NullPointerException if afterPropertiesSet was not called and no properties
			// were set.
			value = this.properties.getProperty(key);
		}

		if (value == null && this.systemPropertiesMode == PropertiesConnectionInfoProvider.SYSTEM_PROPERTIES_MODE_FALLBACK) {
			value = System.getProperty(key);
		}

        if (value == null) {
            throw new ValueNotFoundException(
                key,
                "Value for key " + key + " not found.");
        }

		return value;
	}

}
