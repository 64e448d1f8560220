/*
 * Keeps token attribute metadata in the configuration service, always scoped to the home instance
 * ID. Qualified names are split on keys[1] into an attribute name and a server name. add records
 * the attribute in the attribute list under keys[2], then records the server in that attribute's
 * server list, then installs the metadata entries. delete reverses this: when a server list
 * becomes empty, it removes that list and drops the attribute from the attribute list. Every key
 * passes through normalize, and setConfigurationService must be called before any other method.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaData;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataConfiguration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.configuration.ConfigurationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TokenAttributeMetaDataAccessImpl
	implements TokenAttributeMetaDataAccess, TokenAttributeMetaDataConfiguration
{
	private ConfigurationService configurationService;
	/**
	 * Key fragments are built once at class load and used only by index; split treats keys[1] as a
	 * regular expression.
	 */
	private static final String[] keys = { decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")) };

	public void setConfigurationService(ConfigurationService configurationService)
	{
		this.configurationService = configurationService;
	}

	public void add(String attributeFullyQualifiedName, TokenAttributeMetaData tokenAttributeMetaData)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException, DuplicateDataException
	{
		// If the name has no separator match, fields has one element and fields[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] fields = attributeFullyQualifiedName.split(keys[1]);
		String simpleAttributeName = fields[0];
		String fullyQualifiedServerName = fields[1];

		// The attribute list may be updated before addAttributeValue throws DuplicateDataException
		// for a server that is already listed; in that case storeMetaData never runs.
		addAttribute(simpleAttributeName);

		addAttributeValue(simpleAttributeName, fullyQualifiedServerName);

		storeMetaData(tokenAttributeMetaData, simpleAttributeName, fullyQualifiedServerName);
	}

	public void delete(String serverName)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException
	{
		String[] fields = serverName.split(keys[1]);
		String attributeName = fields[0];
		String simpleServerName = fields[1];
		// This key uses the whole qualified name after the keys[4] prefix, and it is removed
		// before the server lists are touched.
		String defaultValueKey = normalize(new StringBuilder().append(keys[4]).append(serverName).append("").toString());

		this.configurationService.removeMetadata(HomeInstanceID.get().getId(), defaultValueKey);

		String serverNamesKey = normalize(new StringBuilder().append(keys[3]).append(attributeName).append(keys[0]).toString());
		Map serverNamesKeyValueMap = this.configurationService.getConfiguration(HomeInstanceID.get().getId(), serverNamesKey);

		String serverNamesValue = (String)serverNamesKeyValueMap.get(serverNamesKey);
		// filterValues drops entries matching simpleServerName after both are normalized, and
		// returns an empty string when no entry remains.
		String newServerNamesValue = filterValues(simpleServerName, serverNamesValue);

		// A non-empty remainder is written back and the method returns, leaving the attribute
		// listed.
		if (!(newServerNamesValue.equals(""))) {
			serverNamesKeyValueMap.clear();
			serverNamesKeyValueMap.put(serverNamesKey, newServerNamesValue);
			this.configurationService.setConfiguration(HomeInstanceID.get().getId(), serverNamesKeyValueMap);
			return;
		}
		else {
			// No servers remain, so the attribute's server-list key is removed and the attribute
			// itself is filtered out of the list under keys[2].
			this.configurationService.removeMetadata(HomeInstanceID.get().getId(), serverNamesKey);

			serverNamesKey = normalize(keys[2]);
			serverNamesKeyValueMap.clear();
			serverNamesKeyValueMap = this.configurationService.getConfiguration(HomeInstanceID.get().getId(), serverNamesKey);

			serverNamesValue = (String)serverNamesKeyValueMap.get(serverNamesKey);
			newServerNamesValue = filterValues(attributeName, serverNamesValue);
		}
		// Reached only through the empty branch; it writes the filtered attribute list, which may
		// itself be empty.
		serverNamesKeyValueMap.clear();
		serverNamesKeyValueMap.put(serverNamesKey, newServerNamesValue);
		this.configurationService.setConfiguration(HomeInstanceID.get().getId(), serverNamesKeyValueMap);
	}

	public void update(String attributeName, TokenAttributeMetaData tokenAttributeMetaData)
		throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, InvalidConfigurationException
	{
		String[] fields = attributeName.split(keys[1]);
		String simpleAttributeName = fields[0];
		String serverName = fields[1];
		// Removes the metadata built from the whole qualified name, then reinstalls it through
		// storeMetaData, the same path add uses.
		String defaultValueKey = normalize(new StringBuilder().append(keys[4]).append(attributeName).append("").toString());

		this.configurationService.removeMetadata(HomeInstanceID.get().getId(), defaultValueKey);

		storeMetaData(tokenAttributeMetaData, simpleAttributeName, serverName);
	}

	/**
	 * Collects every entry in one map and installs it with a single installMetadata call. Each
	 * entry group is a base key plus suffixes keys[7], keys[5], keys[9] and keys[8], which hold a
	 * value, the Integer 503, and keys[6] twice.
	 */
	private void storeMetaData(TokenAttributeMetaData tokenAttributeMetaData, String simpleAttributeName, String fullyQualifiedServerName)
		throws InsufficientPrivilegeException, DuplicateDataException, InvalidConfigurationException
	{
		Map newMetaDataMap = new HashMap();

		String metadataValuesListForDisplay = "";
		Map defaultValuesMap = tokenAttributeMetaData.getDefaultValues();
		// Per-value groups are written only when default values exist; otherwise only the label
		// group is stored, with an empty display string.
		if ((defaultValuesMap != null) && (defaultValuesMap.size() > 0)) {
			List metadataValuesList = tokenAttributeMetaData.getMetaData();
			boolean first = true;
			String key = null;
			// Walks getMetaData in list order, builds the display string from it, and looks each
			// value up in defaultValuesMap.
			for (String metadataValue : (List<String>) metadataValuesList) {
				if (first) {
					metadataValuesListForDisplay = metadataValue;
					first = false;
				}
				else {
					metadataValuesListForDisplay = new StringBuilder().append(metadataValuesListForDisplay).append("").append(metadataValue).toString();
				}

				key = normalize(new StringBuilder().append(keys[4]).append(simpleAttributeName).append("").append(fullyQualifiedServerName).append("").append(metadataValue).append(keys[7]).toString());

				newMetaDataMap.put(new StringBuilder().append(key).append(keys[7]).toString(), defaultValuesMap.get(metadataValue));
				newMetaDataMap.put(new StringBuilder().append(key).append(keys[5]).toString(), new Integer(503));
				newMetaDataMap.put(new StringBuilder().append(key).append(keys[9]).toString(), keys[6]);
				newMetaDataMap.put(new StringBuilder().append(key).append(keys[8]).toString(), keys[6]);
			}

		}

		// The label group is written on every call, with keys[10] placed between the label and
		// each suffix.
		String lable = normalize(new StringBuilder().append(keys[4]).append(simpleAttributeName).append("").append(fullyQualifiedServerName).toString());
		newMetaDataMap.put(new StringBuilder().append(lable).append(keys[10]).append(keys[7]).toString(), metadataValuesListForDisplay);
		newMetaDataMap.put(new StringBuilder().append(lable).append(keys[10]).append(keys[5]).toString(), new Integer(503));
		newMetaDataMap.put(new StringBuilder().append(lable).append(keys[10]).append(keys[9]).toString(), keys[6]);
		newMetaDataMap.put(new StringBuilder().append(lable).append(keys[10]).append(keys[8]).toString(), keys[6]);

		this.configurationService.installMetadata(HomeInstanceID.get().getId(), newMetaDataMap);
	}

	private void addAttributeValue(String simpleAttributeName, String fullyQualifiedServerName)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException, DuplicateDataException
	{
		// This configuration is read only to test whether the attribute's server-list key already
		// exists.
		Map newAttributeValueKeyValueMap = this.configurationService.getConfiguration(HomeInstanceID.get().getId(), keys[11]);

		String serverNamesKey = normalize(new StringBuilder().append(keys[3]).append(simpleAttributeName).append(keys[0]).toString());
		String label;
		// For an existing list, a server already present (compared case-insensitively) is
		// rejected; otherwise the server is appended and the list is written back.
		if (newAttributeValueKeyValueMap.containsKey(serverNamesKey))
		{
			Map existingKeyValueMap = this.configurationService.getConfiguration(HomeInstanceID.get().getId(), serverNamesKey);

			String serverNames = (String)existingKeyValueMap.get(serverNamesKey);
			String[] individualServerNamesForDuplicateCheck = serverNames.split("");

			for (int i = 0; i < individualServerNamesForDuplicateCheck.length; ++i) {
				if (individualServerNamesForDuplicateCheck[i].equalsIgnoreCase(fullyQualifiedServerName)) {
					// Thrown before any write, so the stored server list stays unchanged.
					throw new DuplicateDataException(keys[12], keys[13]);
				}
			}

			serverNames = new StringBuilder().append(serverNames).append("").append(fullyQualifiedServerName).toString();

			existingKeyValueMap.put(serverNamesKey, serverNames);
			this.configurationService.setConfiguration(HomeInstanceID.get().getId(), existingKeyValueMap);
		}
		else {
			// For the first server of this attribute, the fetched map is cleared and reused for a
			// new entry group whose value is the server name, and that group is installed as
			// metadata.
			newAttributeValueKeyValueMap.clear();

			label = serverNamesKey;
			newAttributeValueKeyValueMap.put(new StringBuilder().append(label).append(keys[7]).toString(), fullyQualifiedServerName);
			newAttributeValueKeyValueMap.put(new StringBuilder().append(label).append(keys[5]).toString(), new Integer(503));
			newAttributeValueKeyValueMap.put(new StringBuilder().append(label).append(keys[9]).toString(), keys[6]);
			newAttributeValueKeyValueMap.put(new StringBuilder().append(label).append(keys[8]).toString(), keys[6]);

			this.configurationService.installMetadata(HomeInstanceID.get().getId(), newAttributeValueKeyValueMap);
		}
	}

	private void addAttribute(String simpleAttributeName)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException
	{
		// Reads the attribute list under keys[2], matches it case-insensitively, and rewrites it
		// only when the name is new.
		String key = keys[2];
		Map attributeListKeyValueMap = this.configurationService.getConfiguration(HomeInstanceID.get().getId(), key);

		String attributesList = (String)attributeListKeyValueMap.get(key);
		String[] individualAttributes = attributesList.split("");

		boolean attributeAlreadyExists = false;
		for (int i = 0; i < individualAttributes.length; ++i) {
			if ((individualAttributes[i].equalsIgnoreCase(simpleAttributeName)) || (attributeAlreadyExists)) {
				attributeAlreadyExists = true;
				break;
			}
		}

		if (!(attributeAlreadyExists)) {
			attributesList = new StringBuilder().append(attributesList).append("").append(simpleAttributeName).toString();
			attributeListKeyValueMap.put(key, attributesList);

			this.configurationService.setConfiguration(HomeInstanceID.get().getId(), attributeListKeyValueMap);
		}
	}

	/**
	 * Keeps, in order, each entry whose normalized form differs from the normalized nameToFilter.
	 * Kept entries retain their original spacing and case.
	 */
	private String filterValues(String nameToFilter, String serverNamesValue)
	{
		String x = "";
		String[] allValues = serverNamesValue.split("");
		boolean first = true;
		for (int j = 0; j < allValues.length; ++j) {
			String sn = normalize(allValues[j]);
			if (!(sn.equalsIgnoreCase(normalize(nameToFilter)))) {
				if (first) {
					x = allValues[j];
					first = false;
				} else {
					x = new StringBuilder().append(x).append("").append(allValues[j])
						.toString();
				}
			}
		}
		return x;
	}

	/**
	 * Strips only space characters and lowercases in the default locale, so "My Server" and
	 * "myserver" give the same key.
	 */
	private String normalize(String value) {
		return value.replace(" ", "").toLowerCase();
	}

	private static char[] prepare(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x3f;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(char[] chars)
	{
		// Characters are XORed with keys cycling on index modulo 5; for example, index 8 gives 8 %
		// 5 = 3 and uses 108.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 72;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 63;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
