/*
 * Keeps LDAP slot settings in the configuration service under keys of the form
 * "ims.ldap-slots.<slot>.<field>" and rebuilds ConnectionInfo objects from them. Per-slot values
 * (URLs, credentials, GSSAPI flag) are stored under an instance GUID. The slot total, the
 * locked-slot set and the last-requested-available list are stored under the deployment ID. The
 * last-requested list is read from "slot;millis" strings into a map of dates and passed through
 * pruneExpiredEntries before use. Connection pool configs get names and JNDI names built from the
 * slot name and the pool's purpose.
 */
package com.rsa.ims.ldapslotmgt.impl;

import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SlotAdministrationImpl extends AbstractSlotAdministration {
	/**
	 * The %s placeholder takes the slot name, so slot "3" gives "jca/ldapSlot3Primary" here and
	 * "jca/ldapSlot3PrimaryBind" for the bind variant.
	 */
	static final String PRIMARY_JNDI_NAME_FOR_ADMIN = "jca/ldapSlot%sPrimary";
	static final String PRIMARY_JNDI_NAME_FOR_BIND = "jca/ldapSlot%sPrimaryBind";
	static final String SECONDARY_JNDI_NAME_FOR_ADMIN = "jca/ldapSlot%sSecondary";
	static final String SECONDARY_JNDI_NAME_FOR_BIND = "jca/ldapSlot%sSecondaryBind";
	
	/**
	 * Splits a JNDI name back into slot name, Primary or Secondary, and the optional Bind suffix.
	 * The greedy first group backtracks until the rest matches, so "jca/ldapSlot3SecondaryBind"
	 * yields "3", "Secondary" and "Bind".
	 */
	private static final Pattern EXTRACT_JNDI_COMPONENTS_REGEX = Pattern.compile(
			"^jca/ldapSlot(.+)(Primary|Secondary)(Bind)?$");

	@Override
	Pattern jndiComponentsRegexp() {
		return EXTRACT_JNDI_COMPONENTS_REGEX;
	}

	@Override
	int getTotalSlots() throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {
		// The stored value must be a non-null Integer, because it is unboxed on return.
		Integer slots = (Integer) getConfigValue(IMSGUID.DEPLOYMENT_ID.getId(), 
				"ims.ldap-slots.total");
		
		return slots;
	}

	@Override
	void removeExistingSlotMetadataIfExists(String instanceGuid, String slotName) 
			throws UnexpectedDataStoreException, InsufficientPrivilegeException {
		// Removes every metadata entry under the slot's key prefix, which ends in a dot. A
		// DataNotFoundException is caught, so calling this for a slot with no metadata just
		// returns.
		try {
			getConfigurationService().removeMetadata(instanceGuid, String.format(
					"ims.ldap-slots.%s.", slotName));						
		}
		catch (DataNotFoundException e) {}				
	}

	@Override
	Map<String, Object> buildMetadataForSlot(String slotName, 
			ConnectionInfo info) {
		// Each entry carries its key, a flag that is true only for username and password, and a
		// numeric code: 503 for the four string fields and 500 for the boolean flag.
		Map<String, Object> metadata = new HashMap<>();
		
		addMetadata(metadata, String.format("ims.ldap-slots.%s.primary-url", slotName),
				false, info.getPrimaryLdapUrl(), 503);
		// A null secondary URL is written as an empty string, so this key always gets a value.
		addMetadata(metadata, String.format("ims.ldap-slots.%s.secondary-url", slotName),
				false, StringUtils.defaultString(info.getSecondaryLdapUrl()), 503);
		addMetadata(metadata, String.format("ims.ldap-slots.%s.username", slotName),
				true, info.getUsername(), 503);
		addMetadata(metadata, String.format("ims.ldap-slots.%s.password", slotName),
				true, info.getPassword(), 503);
		addMetadata(metadata, String.format("ims.ldap-slots.%s.gssapi-supported", slotName),
				false, info.isGssApiSupported(), 500);
		
		return metadata;
	}

	@Override
	Map<String, Object> buildConfigValuesSlot(String slotName, ConnectionInfo info) {
		// Uses the same keys that buildMetadataForSlot describes, so each value lines up with its
		// metadata entry.
		Map<String, Object> values = new HashMap<>();
		values.put(String.format("ims.ldap-slots.%s.primary-url", slotName), info.getPrimaryLdapUrl());
		values.put(String.format("ims.ldap-slots.%s.secondary-url", slotName), 
				StringUtils.defaultString(info.getSecondaryLdapUrl()));
		values.put(String.format("ims.ldap-slots.%s.username", slotName), info.getUsername());
		// When the update ignores the password, the password key is left out and no password value
		// is written.
		if (!info.isIgnoringPasswordOnUpdate()) {
			values.put(String.format("ims.ldap-slots.%s.password", slotName), info.getPassword());
		}
		values.put(String.format("ims.ldap-slots.%s.gssapi-supported", slotName), 
				info.isGssApiSupported());
		
		return values;
	}

	@SuppressWarnings("unchecked")
	@Override
	Set<String> retrieveLockedSlots() throws UnexpectedDataStoreException, 
			InsufficientPrivilegeException, DataNotFoundException {
		// Copies the stored collection into a new HashSet so the caller gets a set it can change;
		// the cast is unchecked.
		Set<String> lockedSlots = new HashSet<>();
		lockedSlots.addAll((Collection<String>) getConfigValue(IMSGUID.DEPLOYMENT_ID.getId(), 
				"ims.ldap-slots.locked"));
		
		return lockedSlots;
	}

	@Override
	void storeLockedSlots(Set<String> lockedSlots) 
			throws InvalidConfigurationException, UnexpectedDataStoreException, 
			InsufficientPrivilegeException, DataNotFoundException {
		Map<String, Object> props = new HashMap<>();
		// The whole set is written as one value under a single key.
		props.put("ims.ldap-slots.locked", lockedSlots);
		
		getConfigurationService().setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), 
				props);
	}

	@SuppressWarnings("unchecked")
	@Override
	Map<String, Date> retrievePrunedLastAvailableList() 
			throws InsufficientPrivilegeException, DataNotFoundException,
				UnexpectedDataStoreException {
		// Reads the raw strings, parses them into a map, then prunes that map in place before
		// returning it.
		Collection<String> lastReqListStrings = (Collection<String>) 
				getConfigValue(IMSGUID.DEPLOYMENT_ID.getId(), 
						"ims.ldap-slots.last-requested-available");
		Map<String, Date> lastRequestedSlots = 
				mapLastRequestedListFromStrings(lastReqListStrings);
		pruneExpiredEntries(lastRequestedSlots);
		
		return lastRequestedSlots;
	}

	@Override
	void storeAvailableLastReqList(Map<String, Date> lastReqList) 
			throws InvalidConfigurationException, UnexpectedDataStoreException, 
				InsufficientPrivilegeException, DataNotFoundException {
		Map<String, Object> values = new HashMap<>();
		values.put("ims.ldap-slots.last-requested-available", 
				mapLastRequestedListToStrings(lastReqList));
		
		getConfigurationService().setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(),
				values);
	}

	@Override
	Map<String, Date> mapLastRequestedListFromStrings(
			Collection<String> lastReqListStrings) 
					throws UnexpectedDataStoreException {
		// Each entry must be "slot;millis", so "3;1000" maps slot "3" to new Date(1000). An entry
		// with no semicolon or a non-numeric time raises UnexpectedDataStoreException. Pieces
		// after the second are ignored, and for a duplicate slot name the later entry in iteration
		// order wins.
		Map<String, Date> lastReqList = new HashMap<>();
		for (String slotDatePair : lastReqListStrings) {
			String[] pieces = slotDatePair.split(";");
			if (pieces.length < 2) {
				throw new UnexpectedDataStoreException(
						String.format("ims.ldap-slots.last-requested-available had invalid value of %s",
								slotDatePair));
			}
			
			try {
				lastReqList.put(pieces[0], new Date(Long.parseLong(pieces[1])));
			} catch (NumberFormatException ex) {
				throw new UnexpectedDataStoreException(ex);
			}
		}
		
		return lastReqList;
	}

	@Override
	ConnectionInfo lookupConnectionInfoAndReturnNullOnNotFound(String slotName, 
			String instanceGuid) throws InsufficientPrivilegeException {
		Map<String, Object> values;
		// Reads every value under the slot's key prefix for this instance. A DataNotFoundException
		// means the slot is unknown and is turned into a null return.
		try {
			values = getConfigurationService().getConfiguration(
					instanceGuid,
					String.format("ims.ldap-slots.%s.", slotName));
		} catch (DataNotFoundException e) {
			return null;
		}
		
		return createConnectionInfoFromConfigValues(slotName, instanceGuid, values);
	}

	@Override
	ConnectionInfo createConnectionInfoFromConfigValues(String slotName, 
			String instanceGuid, Map<String, Object> values) {
		// A missing string key leaves that field null. A missing gssapi flag leaves
		// ConnectionInfo's own default untouched.
		ConnectionInfo info = new ConnectionInfo();
		info.setInstanceGuid(instanceGuid);
		info.setPrimaryLdapUrl((String) values.get(String.format("ims.ldap-slots.%s.primary-url", slotName)));
		info.setSecondaryLdapUrl((String) values.get(String.format("ims.ldap-slots.%s.secondary-url", slotName)));
		info.setUsername((String) values.get(String.format("ims.ldap-slots.%s.username", slotName)));
		info.setPassword((String) values.get(String.format("ims.ldap-slots.%s.password", slotName)));
		Boolean gssApiSupported = (Boolean) values.get(String.format("ims.ldap-slots.%s.gssapi-supported", slotName));
		if (gssApiSupported != null) {
			info.setGssApiSupported(gssApiSupported);
		}
		
		return info;
	}

	public ConnectionPoolConfig createConnectionPoolConfig(String slotName,
			SlotAdministration.ConnectionPoolPurpose purpose) {
		// The pool name joins slot and purpose suffix as "slot-<slot>-<suffix>". FOR_BIND selects
		// the Bind JNDI names, and every other purpose gets the admin names.
		ConnectionPoolConfig config = new ConnectionPoolConfig();
		config.setPoolName(String.format("slot-%s-%s", slotName, purpose.getSuffix()));
		if (purpose == SlotAdministration.ConnectionPoolPurpose.FOR_BIND) {
			config.setPrimaryJndiName(String.format(PRIMARY_JNDI_NAME_FOR_BIND, slotName));
			config.setSecondaryJndiName(String.format(SECONDARY_JNDI_NAME_FOR_BIND, slotName));
		} else {
			config.setPrimaryJndiName(String.format(PRIMARY_JNDI_NAME_FOR_ADMIN, slotName));
			config.setSecondaryJndiName(String.format(SECONDARY_JNDI_NAME_FOR_ADMIN, slotName));
		}
		
		return config;
	}
}
