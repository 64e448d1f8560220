/*
 * Serves configuration values and their metadata for named instances from two properties files in
 * one directory, "<instance>.MetaData.properties" and "<instance>.Values.properties". At startup
 * afterPropertiesSet loads both files for the home instance. Other instances are loaded the first
 * time they are asked for and then kept in the two maps. getConfigData and getMetaData filter the
 * cached entries by a key prefix, and getConfigData folds keys ending in ".[n]" into one name that
 * maps to several values.
 */
package com.rsa.ims.configuration.dal.property;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.dal.ConfigurationDAO;
import com.rsa.ims.configuration.impl.MetaDataEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.InitializingBean;

public class ConfigurationPropertyImpl implements ConfigurationDAO, InitializingBean {

	private final static String METADATA = ".MetaData.properties";
	private final static String VALUES = ".Values.properties";
	/**
	 * Caches keyed by instance name: metadata maps each parameter name to its parsed entry, and
	 * values holds the raw properties as read. An instance is added only after its file loads
	 * without an IOException.
	 */
	private final Map<String, Map<String, MetaDataEntry>> metadata = new HashMap<String, Map<String, MetaDataEntry>>();
	private final Map<String, Properties> values = new HashMap<String, Properties>();
	/**
	 * Set only at the end of afterPropertiesSet, so getConfigData needs that method to have run
	 * first. It matches a trailing ".[digits]" and captures the name before it, so "hosts.[2]"
	 * gives "hosts". The digits may be empty, so "hosts.[]" also matches.
	 */
	private Pattern listSuffix;
	private String propertiesDirectory;

	public void afterPropertiesSet() throws Exception {
		// Both settings come from JVM system properties with defaults, so unless they are
		// overridden the files for "DefaultInstance" are read from the working directory.
		propertiesDirectory = System.getProperty("properties.directory", ".");
		String instanceName = System.getProperty("com.rsa.instanceName", "DefaultInstance");
		HomeInstanceID.set(new IMSGUID(instanceName));

		// A missing or unreadable file makes FileInputStream or load throw, which fails bean
		// initialisation.
		loadMetadata(instanceName);
		loadConfigData(instanceName);

		listSuffix = Pattern.compile("^(.*)(\\.\\[\\d*\\])$");
	}

	private void loadConfigData(String instanceName) throws IOException {

		Properties props = new Properties();
		File valuesPropFile = new File(propertiesDirectory, instanceName + VALUES);
		InputStream in = new FileInputStream(valuesPropFile);
		try {
			props.load(in);
			// The instance is cached only after load succeeds, so a failed read leaves no entry
			// and a later call tries again.
			values.put(instanceName, props);
		} finally {
			in.close();
		}
	}

	private void loadMetadata(String instanceName) throws IOException {
		File metadataPropsFile = new File(propertiesDirectory, instanceName + METADATA);

		InputStream metadataIn = new FileInputStream(metadataPropsFile);
		Properties configProperties = new Properties();
		try {
			configProperties.load(metadataIn);
		} finally {
			metadataIn.close();
		}

		Map<String, MetaDataEntry> instanceMetaData = new HashMap<String, MetaDataEntry>();
		for (Object keyObj : configProperties.keySet()) {
			String key = (String) keyObj;
			// Each value must be "type,sensitive,multi", so "503,true,false" gives type 503,
			// sensitive true and multi false. Fewer than three parts throws
			// ArrayIndexOutOfBoundsException and a non-numeric type throws NumberFormatException;
			// neither is an IOException, so the callers' catch blocks do not absorb them. Any
			// parts after the third are ignored.
			String[] parts = configProperties.getProperty(key).split(",");

			MetaDataEntry metaDataEntry = new MetaDataEntry();
			metaDataEntry.setName(key);
			metaDataEntry.setType(Integer.parseInt(parts[0], 10));
			metaDataEntry.setSensitive(Boolean.parseBoolean(parts[1]));
			metaDataEntry.setMulti(Boolean.parseBoolean(parts[2]));

			instanceMetaData.put(key, metaDataEntry);
		}
		metadata.put(instanceName, instanceMetaData);
	}

	public Map<String, Object> getConfigData(String instanceID) throws DataNotFoundException, UnexpectedDataStoreException {
		return getConfigData(instanceID, null);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getConfigData(String instanceID, String key) throws DataNotFoundException, UnexpectedDataStoreException {
		Map<String, Object> values = null;

		// Metadata is loaded before values, so metadata can stay cached even when the values file
		// then fails to load.
		Properties properties = this.values.get(instanceID);
		if (properties == null) {
			try {
				loadMetadata(instanceID);
				loadConfigData(instanceID);
				properties = this.values.get(instanceID);
			} catch (IOException e) {
				// unreadable files are reported as missing data below
			}
		}

		if (properties == null) {
			throw new DataNotFoundException("No entries found", "CONFIGURATION_DATA_NOT_FOUND", new Object[] { instanceID });
		}

		Pattern regexp = getRegexp(key);

		values = new HashMap<String, Object>();
		// Indexed keys that share a name collapse into one entry: the first stays a plain String,
		// the second turns it into an ArrayList holding both, and later ones are appended. A name
		// with a single indexed key therefore maps to a String, not a list. List order follows the
		// properties table's iteration order, not the bracketed numbers.
		for (Object keyObject : properties.keySet()) {
			if (regexp.matcher((String) keyObject).matches()) {
				String value = properties.getProperty((String) keyObject);
				Matcher matcher = listSuffix.matcher((String) keyObject);
				String sanitizedKey = null;
				if (matcher.matches()) {
					sanitizedKey = matcher.group(1);
					if (values.containsKey(sanitizedKey)) {
						Object currentValue = values.get(sanitizedKey);
						if (currentValue instanceof Collection) {
							((Collection<String>) currentValue).add(value);

						} else {
							List<Object> list = new ArrayList<Object>();
							list.add(currentValue);
							list.add(value);
							values.put(sanitizedKey, list);
						}
					} else {
						values.put(sanitizedKey, value);
					}
				} else {
					// A plain key overwrites whatever an indexed key with the same name stored
					// earlier; if the plain key comes first, later indexed keys wrap its value
					// into the list.
					values.put((String) keyObject, properties.get(keyObject));
				}
			}
		}
		// An empty result is reported as missing data rather than returned, so callers never
		// receive an empty map.
		if (values.isEmpty()) {
			throw new DataNotFoundException("No entries found", "CONFIGURATION_DATA_NOT_FOUND", new Object[] { instanceID });
		}

		return values;
	}

	private Pattern getRegexp(String key) {
		// Only dots in the key are escaped, so other characters keep their regex meaning, and ".*"
		// is appended, which makes it a prefix match over the whole key. For example, "auth.mode"
		// matches "auth.mode", "auth.mode.[0]" and "auth.modeX". A null or empty key matches every
		// entry.
		return (key == null || key.length() == 0) ? Pattern.compile(".*") : Pattern.compile(key.replaceAll("\\.", "\\\\.") + ".*");
	}

	public Map<String, MetaDataEntry> getMetaData(String instanceID) throws DataNotFoundException, UnexpectedDataStoreException {
		return getMetaData(instanceID, null);
	}

	public Map<String, MetaDataEntry> getMetaData(String instanceID, String filter) throws DataNotFoundException, UnexpectedDataStoreException {

		// Works like getConfigData, but on a miss only the metadata file is loaded. The result
		// holds the cached MetaDataEntry objects themselves, not copies.
		Map<String, MetaDataEntry> data = metadata.get(instanceID);
		if (data == null) {
			try {
				loadMetadata(instanceID);
				data = metadata.get(instanceID);
			} catch (IOException e) {
				// an unreadable file is reported as missing metadata below
			}
		}

		if (data == null) {
			throw new DataNotFoundException("Metadata not found", "CONFIGURATION_DATA_NOT_FOUND_1", new Object[] { instanceID, filter });
		}

		Pattern regexp = getRegexp(filter);

		Map<String, MetaDataEntry> result = new HashMap<String, MetaDataEntry>();
		for (String key : data.keySet()) {
			if (regexp.matcher(key).matches()) {
				result.put(key, data.get(key));
			}
		}
		if (result.isEmpty()) {
			throw new DataNotFoundException("No entries found", "CONFIGURATION_DATA_NOT_FOUND", new Object[] { instanceID });
		}

		return result;
	}

	public void removeMetaData(String instanceID) throws DataNotFoundException, UnexpectedDataStoreException {
		// Not implemented
	}

	public void removeMetaData(String instanceID, String filter) throws DataNotFoundException, UnexpectedDataStoreException {
		// Not implemented
	}

	public int setConfigData(String instanceID, Map<String, Object> namevalues) throws DataNotFoundException, UnexpectedDataStoreException {
		// Not implemented
		return 0;
	}

	public int setConfigData(String instanceID, Map<String, Object> namevalues, Map<String, Object> namevaluesRemove,
			Map<String, Object> namevaluesUpdate, Map<String, Object> namevaluesDelete) throws DataNotFoundException, UnexpectedDataStoreException {
		// Not implemented
		return 0;
	}

	public void setMetaData(String instanceID, Map<String, MetaDataEntry> data) throws UnexpectedDataStoreException, DuplicateDataException {
		// Not implemented
		return;
	}

	public void updateMetaData(String instanceID, Map<String, MetaDataEntry> data) throws UnexpectedDataStoreException {
		// Not implemented
		return;
	}
}
