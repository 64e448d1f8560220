/*
 * Manages a fixed number of LDAP connection slots, named "0" up to the configured total minus one,
 * and stores each slot's connection settings in the configuration service. A slot is free, on hold
 * or locked. A hold is a "slot;millis" entry in the deployment's last-requested-available list,
 * and entries older than 24 hours are pruned when the list is read. A locked slot is a name in the
 * deployment's locked set. Adding settings picks a free slot or reuses the oldest hold, writes
 * metadata for each instance plus a deployment-wide "-global" copy taken from the primary
 * instance, and then records the hold; markLocked moves a hold into the locked set. All slot state
 * is read from the configuration service and written back on every call, with the deployment
 * config cache flushed before each read.
 */
package com.rsa.ims.ldapslotmgt.impl;

import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.LDAPConnectionTester;
import com.rsa.ims.ldapslotmgt.NoAvailableSlotFoundException;
import com.rsa.ims.ldapslotmgt.RequiredConnectionTestFailedException;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.SlotAlreadyInUseException;
import com.rsa.ims.ldapslotmgt.TestResult;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.topology.TopologyHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public class SlotAdministrationImpl implements SlotAdministration {
    /**
     * Entries in the last-requested list that are older than this are dropped when the list is
     * read, which makes the slot free again.
     */
    private static final long HOLDING_PERIOD = 24 * 60 * 60 * 1000;   // 24 hours in milliseconds

    /**
     * The greedy group keeps everything between "slot-" and the last hyphen, so "slot-3-x" gives
     * "3" and "slot-a-b-x" gives "a-b".
     */
    private static final String EXTRACT_SLOT_NAME_REGEX = "^slot-(.+)-.*";

    /**
     * Filled with the slot name and then the pool purpose suffix, so slot "3" gives "slot-3-"
     * followed by the suffix; extractSlotName reverses this.
     */
    static final String POOL_NAME = "slot-%s-%s";

    /**
     * Filled with the slot name, so slot "3" gives "jca/ldapSlot3Primary"; connection tests look
     * up these names to reach the slot's pools.
     */
    private static final String PRIMARY_JNDI_NAME_FOR_ADMIN = "jca/ldapSlot%sPrimary";
    private static final String PRIMARY_JNDI_NAME_FOR_BIND = "jca/ldapSlot%sPrimaryBind";
    private static final String SECONDARY_JNDI_NAME_FOR_ADMIN = "jca/ldapSlot%sSecondary";
    private static final String SECONDARY_JNDI_NAME_FOR_BIND = "jca/ldapSlot%sSecondaryBind";

    /**
     * Injected through the setters below and null until set; every method that stores, lists or
     * tests slot data calls one of these collaborators.
     */
    private ConfigurationService configurationService = null;

    private RegistrationService registrationService = null;

    private LDAPConnectionTester ldapConnectionTester = null;

    private TopologyHelper topologyHelper = null;

    @Override
    public String addConnectionInfoToNextAvailableSlot(ConnectionInfo[] connectionInfos)
            throws NoAvailableSlotFoundException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            InvalidArgumentException {
        // Runs the shared add path without connection tests, so the test-failure exception can
        // only come from the shared signature and is wrapped as a runtime error.
        try {
            return addConnectionInfoToNextAvailableSlot(connectionInfos, false);
        } catch (RequiredConnectionTestFailedException e) {
            // unexpected, as no connection test is performed
            throw new RuntimeException("Internal error, unexpected exception", e);
        }
    }

    @Override
    public String addConnectionInfoToNextAvailableSlotTestConnection(
            ConnectionInfo[] connectionInfos)
            throws NoAvailableSlotFoundException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            InvalidArgumentException, RequiredConnectionTestFailedException {
        // Same as the plain add, but any required connection test that fails stops the add before
        // a slot is chosen or written.
        return addConnectionInfoToNextAvailableSlot(connectionInfos, true);
    }

    /**
     * The instance check runs first so bad input fails before any test or write. The pruned hold
     * list is then used both to choose the slot and to store the new hold, so expired entries are
     * also dropped from storage. A DataNotFoundException from any config read becomes an
     * UnexpectedDataStoreException.
     */
    private String addConnectionInfoToNextAvailableSlot(
            ConnectionInfo[] connectionInfos, boolean testConnection)
            throws InvalidArgumentException, InsufficientPrivilegeException, UnexpectedDataStoreException,
            NoAvailableSlotFoundException, InvalidConfigurationException, RequiredConnectionTestFailedException {
        ensureAllInstancesAreIncluded(connectionInfos);
        try {
            if (testConnection) {
                performRequiredConnectionTests(connectionInfos);
            }
            Map<String, Date> lastRequestedAvailable = retrievePrunedLastAvailableList();
            // Each of these reads flushes the deployment cache first, so the choice is made from
            // the values stored right now.
            String nextAvailableSlot = findNextAvailableSlot(lastRequestedAvailable, retrieveLockedSlots(),
                    getTotalSlots());
            // Metadata is written before the hold is recorded, so if a write throws, the slot is
            // not put on hold.
            addConnectionInfo(nextAvailableSlot, connectionInfos);
            markAndStoreLastRequested(nextAvailableSlot, lastRequestedAvailable);
            return nextAvailableSlot;
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException("Internal config values not found", e);
        }
    }

    /**
     * Requires the supplied GUIDs to match the registered instances exactly, checked in both
     * directions. subtract keeps the count of each element, so with known [A,B] and supplied
     * [A,A,B] the second check leaves [A] and throws the unknown-instances error. With supplied
     * [A] the first check leaves [B] and throws the missing-instances error.
     */
    private void ensureAllInstancesAreIncluded(ConnectionInfo[] connectionInfos)
            throws InvalidArgumentException {
        Collection<String> knownInstances =
                extractInstanceGuids(registrationService.searchInstances(null));
        Collection<String> connectionInfoInstances = extractInstanceGuids(connectionInfos);
        if (!CollectionUtils.subtract(knownInstances, connectionInfoInstances).isEmpty()) {
            throw new InvalidArgumentException(
                    "Supplied connection information does not include all instances",
                    "LDAP_SLOT_SUPPLIED_CONNECTION_INFO_MISSING_INSTANCES");
        }
        if (!CollectionUtils.subtract(connectionInfoInstances, knownInstances).isEmpty()) {
            throw new InvalidArgumentException(
                    "Supplied connection information includes unknown instances",
                    "LDAP_SLOT_SUPPLIED_CONNECTION_INFO_HAS_UNKNOWN_INSTANCES");
        }
    }

    /**
     * Keeps order and duplicates, which the multiset subtraction above needs in order to catch
     * repeated GUIDs.
     */
    private Collection<String> extractInstanceGuids(ConnectionInfo[] connectionInfos) {
        Collection<String> guids = new ArrayList<String>();
        for (ConnectionInfo info : connectionInfos) {
            guids.add(info.getInstanceGuid());
        }
        return guids;
    }

    private Collection<String> extractInstanceGuids(Instance[] instances) {
        Collection<String> guids = new ArrayList<String>();
        for (Instance instance : instances) {
            guids.add(instance.getGuid().getId());
        }
        return guids;
    }

    /**
     * The total slot count is read from deployment configuration on every call, so a changed total
     * applies to the next slot search.
     */
    private Integer getTotalSlots() throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException {
        return getConfigValue(IMSGUID.DEPLOYMENT_ID.getId(), "ims.ldap-slots.total");
    }

    /**
     * Each info is written under its own instance. The primary instance's info is also written as
     * the deployment-wide global default, so lookups can use it for instances that have no entry
     * of their own.
     */
    private void addConnectionInfo(String slotName, ConnectionInfo[] connectionInfos)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidConfigurationException,
            DataNotFoundException {
        for (ConnectionInfo info : connectionInfos) {
            try {
                addConnectionInfo(slotName, info);
                if (isInfoForPrimaryInstance(info)) {
                    addGlobalDefaultConnectionInfo(slotName, info);
                }
            } catch (DuplicateDataException e) {
                throw new UnexpectedDataStoreException(e);
            }
        }
    }

    private boolean isInfoForPrimaryInstance(ConnectionInfo info) {
        // Compared by GUID string against the topology's primary instance; at most the infos
        // carrying that GUID also become the global default.
        return topologyHelper.getPrimaryInstanceGuid().getId().equals(info.getInstanceGuid());
    }

    private void addConnectionInfo(String slotName, ConnectionInfo connectionInfo)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DuplicateDataException,
            InvalidConfigurationException, DataNotFoundException {
        addConnectionInfo(slotName, connectionInfo, connectionInfo.getInstanceGuid());
    }

    private void addConnectionInfo(String slotName, ConnectionInfo connectionInfo,
            String instanceGuid) throws UnexpectedDataStoreException, InsufficientPrivilegeException,
            DuplicateDataException, InvalidConfigurationException, DataNotFoundException {
        addConnectionInfoForInstance(slotName, connectionInfo, instanceGuid);
    }

    /**
     * Any old metadata for the slot is removed first, so installMetadata starts from an empty key
     * group. A duplicate error after that is therefore wrapped as a SystemException rather than
     * passed on.
     */
    private void addConnectionInfoForInstance(String slotName,
            ConnectionInfo connectionInfo, String instanceGuid)
            throws InsufficientPrivilegeException, InvalidConfigurationException, DataNotFoundException {
        // remove any metadata from a previous use and then add
        removeExistingSlotMetadataIfExists(instanceGuid, slotName);
        try {
            Map<String, Object> metadataMap = buildMetadataForSlot(slotName, connectionInfo);
            configurationService.installMetadata(instanceGuid, metadataMap);
        } catch (DuplicateDataException e) {
            throw new SystemException("Unexpected DuplicateDataException after removing existing metadata", e);
        }
    }

    private void addGlobalDefaultConnectionInfo(String slotName, ConnectionInfo connectionInfo)
            throws InvalidConfigurationException, InsufficientPrivilegeException, DataNotFoundException {
        // The global copy lives under the deployment id with the name "<slot>-global", so slot "3"
        // uses "3-global".
        addConnectionInfoForInstance(getGlobalDefaultSlotName(slotName), connectionInfo, IMSGUID.DEPLOYMENT_ID.getId());
    }

    private void removeExistingSlotMetadataIfExists(String instanceGuid, String slotName)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException {
        // The name ends with a dot, so slot "1" uses "ims.ldap-slots.1." and is distinct from slot
        // "10", which uses "ims.ldap-slots.10.". A missing key group is ignored, so repeated
        // removal does no harm.
        try {
            configurationService.removeMetadata(instanceGuid, String.format("ims.ldap-slots.%s.", slotName));
        } catch (DataNotFoundException e) {
            // no metadata present, nothing to remove
        }
    }

    /**
     * Clears the slot from every registered instance and then clears the deployment's global copy;
     * both delete paths and the connection test rely on this.
     */
    private void removeExistingSlotMetadataForAllInstances(String slotName)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException {
        Instance[] instances = registrationService.searchInstances(null);
        for (String instanceGuid : extractInstanceGuids(instances)) {
            removeExistingSlotMetadataIfExists(instanceGuid, slotName);
        }
        removeExistingSlotMetadataIfExists(IMSGUID.DEPLOYMENT_ID.getId(), getGlobalDefaultSlotName(slotName));
    }

    /**
     * Builds four settings, each with four metadata attributes, for 16 entries in all. A null
     * secondary URL is stored as an empty string, and the username and password are flagged
     * sensitive.
     */
    private Map<String, Object> buildMetadataForSlot(String slotName, ConnectionInfo connectionInfo) {
        Map<String, Object> metadataMap = new HashMap<String, Object>();
        addMetadata(metadataMap, String.format("ims.ldap-slots.%s.primary-url", slotName), false, connectionInfo.getPrimaryLdapUrl());
        addMetadata(metadataMap, String.format("ims.ldap-slots.%s.secondary-url", slotName), false,
                StringUtils.defaultString(connectionInfo.getSecondaryLdapUrl()));
        addMetadata(metadataMap, String.format("ims.ldap-slots.%s.username", slotName), true, connectionInfo.getUsername());
        addMetadata(metadataMap, String.format("ims.ldap-slots.%s.password", slotName), true, connectionInfo.getPassword());
        return metadataMap;
    }

    /**
     * Builds plain values for setConfiguration instead of metadata. The password key is left out
     * when the info ignores the password on update, so the stored password is kept.
     */
    private Map<String, Object> buildConfigValuesSlot(String slotName, ConnectionInfo connectionInfo) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(String.format("ims.ldap-slots.%s.primary-url", slotName), connectionInfo.getPrimaryLdapUrl());
        map.put(String.format("ims.ldap-slots.%s.secondary-url", slotName),
                StringUtils.defaultString(connectionInfo.getSecondaryLdapUrl()));
        map.put(String.format("ims.ldap-slots.%s.username", slotName), connectionInfo.getUsername());
        if (!connectionInfo.isIgnoringPasswordOnUpdate()) {
            map.put(String.format("ims.ldap-slots.%s.password", slotName), connectionInfo.getPassword());
        }
        return map;
    }


    private void addMetadata(Map<String, Object> metadata, String key, boolean sensitive, Object value) {
        // Each setting is described by the same constant type code, its default value, its
        // sensitivity flag and single-value status; the default value is what lookups later read
        // back.
        metadata.put(key + ".type", 503);
        metadata.put(key + ".default_value", value);
        metadata.put(key + ".sensitive", sensitive);
        metadata.put(key + ".multi_value", false);
    }

    private void refreshConfigServiceCache() {
        // Only the deployment's cache is flushed, because the hold list and the locked set are
        // both stored there.
        configurationService.flushConfigCache(IMSGUID.DEPLOYMENT_ID.getId());
    }

    private Set<String> retrieveLockedSlots()
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException {
        // Flushing first makes the check below see the locked set as currently stored rather than
        // a cached copy.
        refreshConfigServiceCache();
        Set<String> set = new HashSet<String>();
        // The stored value is copied into a new HashSet, so callers can add or remove names and
        // write the set back with storeLockedSlots.
        set.addAll((Collection<String>) getConfigValue(IMSGUID.DEPLOYMENT_ID.getId(), "ims.ldap-slots.locked"));
        return set;
    }

    private void pruneExpiredEntries(Map<String, Date> lastRequestedAvailable) {
        // filter removes values that fail the predicate through the values view, which removes the
        // whole map entry. With now at T, an entry at T minus 25 hours is before T minus 24 hours
        // and is removed.
        CollectionUtils.filter(lastRequestedAvailable.values(), new Predicate() {
            public boolean evaluate(Object o) {
                Date date = (Date) o;
                return !isHoldingPeriodExpired(date);
            }

        });
    }

    private void storeLockedSlots(Set<String> lockedSlots)
            throws InvalidConfigurationException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException {
        Map<String, Object> lockedSlotInfo = new HashMap<String, Object>();
        lockedSlotInfo.put("ims.ldap-slots.locked", lockedSlots);
        // Writes the whole set, replacing the stored locked list with the caller's copy.
        configurationService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), lockedSlotInfo);

    }

    /**
     * Returns the lowest-numbered slot that is neither locked nor on hold. For example, with 3
     * slots, "0" locked and "1" on hold, the result is "2". With a total of 0 the loop is skipped.
     */
    private String findNextAvailableSlot(Map<String, Date> lastRequestedAvailable,
                                                Set<String> lockedSlots, int totalSlots) throws NoAvailableSlotFoundException {
        // assume numbered 0-(totalSlots-1), simpler to go through them in order
        for (int i = 0; i < totalSlots; ++i) {
            String slotName = toSlotName(i);
            if (!lockedSlots.contains(slotName) && !lastRequestedAvailable.containsKey(slotName)) {
                return slotName;
            }
        }

        // Reaching here means every number was locked or on hold; if nothing is on hold, every
        // slot is locked and none can be reused.
        if (lastRequestedAvailable.isEmpty()) {
            throw new NoAvailableSlotFoundException("No available slots found");
        }

        // Otherwise the oldest hold is taken over; the caller then re-marks it with the current
        // time.
        return findOldestRequestedSlot(lastRequestedAvailable);
    }

    private String findOldestRequestedSlot(Map<String, Date> requestedSlots) {
        // If several entries share the earliest date, the one returned depends on the map's
        // iteration order, which a HashMap does not define.
        Date minValue = Collections.min(requestedSlots.values());
        Set<Map.Entry<String, Date>> entries = requestedSlots.entrySet();
        for (Map.Entry<String, Date> entry : entries) {  // first entry with the min value
            if (entry.getValue().equals(minValue)) {
                return entry.getKey();
            }
        }
        return requestedSlots.keySet().iterator().next();  // force return of an available slot
    }

    boolean isHoldingPeriodExpired(Date date) {
        // The comparison is strict, so an entry exactly 24 hours old still counts as held.
        return date.before(new Date(getCurrentTimeMillis() - HOLDING_PERIOD));
    }

    /**
     * Every reading of the current time goes through here, so overriding it changes the clock for
     * both new holds and pruning.
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    private Date getCurrentDate() {
        return new Date(getCurrentTimeMillis());
    }

    static String toSlotName(int slotNumber) {
        // Plain decimal text, so slot 7 is "7"; findNextAvailableSlot compares these strings with
        // the stored names.
        return Integer.toString(slotNumber);
    }

    private void markAndStoreLastRequested(String slotName,
                                                  Map<String, Date> lastRequestedAvailable)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidConfigurationException {
        // Adds the entry, or replaces an existing one, with the current time; re-marking a held
        // slot therefore restarts its 24-hour hold.
        lastRequestedAvailable.put(slotName, getCurrentDate());
        // The whole map is written back, including any removals the caller made before this call.
        storeAvailableLastReqList(lastRequestedAvailable);
    }

    private Map<String, Date> retrievePrunedLastAvailableList() throws InsufficientPrivilegeException,
            DataNotFoundException, UnexpectedDataStoreException {
        refreshConfigServiceCache();
        // The stored value is a collection of "slot;millis" strings; pruning happens only in
        // memory until a later store writes the map back.
        Map<String, Date> lastRequestedAvailable = mapLastRequestedListFromStrings((Collection<String>)
                        getConfigValue(IMSGUID.DEPLOYMENT_ID.getId(), "ims.ldap-slots.last-requested-available"));
        pruneExpiredEntries(lastRequestedAvailable);
        return lastRequestedAvailable;
    }

    private <T> T getConfigValue(String instanceId, String configName)
            throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException {
        // The cast is unchecked, so a stored value of the wrong type fails with a
        // ClassCastException where the caller uses it.
        Map<String, Object> result = this.configurationService.getConfiguration(instanceId, configName);
        return (T) result.get(configName);
    }

    private void storeAvailableLastReqList(Map<String, Date> lastRequestedAvailable)
            throws InvalidConfigurationException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException {
        Map<String, Object> reqInfo = new HashMap<String, Object>();
        // The stored list is replaced as a whole; entries that are not in the map are removed from
        // storage.
        reqInfo.put("ims.ldap-slots.last-requested-available", mapLastRequestedListToStrings(lastRequestedAvailable));
        configurationService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), reqInfo);
    }

    private Map<String, Date> mapLastRequestedListFromStrings(Collection<String> stringList)
            throws UnexpectedDataStoreException {
        Map<String, Date> mapping = new HashMap<String, Date>();
        for (String slotValPair : stringList) {
            // "2;1000" becomes slot "2" with Date(1000). Fields after the second are ignored, and
            // a later entry for the same slot replaces an earlier one.
            String [] pair = slotValPair.split(";");
            // each entry is expected to be a "slot;time" pair
            if (pair.length < 2) {
                throw new UnexpectedDataStoreException("ims.ldap-slots.last-requested-available had invalid value of "
                        + slotValPair);
            } else {
                try {
                    mapping.put(pair[0], new Date(Long.parseLong(pair[1])));
                } catch (NumberFormatException e) {
                    throw new UnexpectedDataStoreException(e);
                }
            }
        }
        return mapping;
    }

    private String buildSlotDatePair(String slotName, Date date) {
        // Produces the format read back by mapLastRequestedListFromStrings, for example slot "2"
        // at 1000 ms gives "2;1000".
        return slotName + ";" + Long.toString(date.getTime());
    }

    private Collection<String> mapLastRequestedListToStrings (Map<String, Date> mapping) {
        ArrayList<String> result = new ArrayList<String>();
        for (Map.Entry<String, Date> entry : mapping.entrySet()) {
            result.add(buildSlotDatePair(entry.getKey(), entry.getValue()));
        }
        return result;

    }

    /**
     * Returns one info per registered instance that has its own entry, and fills the others from
     * the global default. With no global default, a partial set is returned when some instances
     * are found, and DataNotFoundException is thrown only when none are. With no registered
     * instances the result is an empty array.
     */
    @Override
    public ConnectionInfo[] lookupConnectionInfo(String slotName) throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {
        Collection<String> knownInstances = extractInstanceGuids(registrationService.searchInstances(null));
        Collection<String> missingInstances = new ArrayList<String>();
        Collection<ConnectionInfo> foundConnectionInfos = new ArrayList<ConnectionInfo>();
        for (String instanceGuid : knownInstances) {
            ConnectionInfo info = lookupConnectionInfoAndReturnNullOnNotFound(slotName, instanceGuid);
            if (info == null) {
                missingInstances.add(instanceGuid);
            } else {
                foundConnectionInfos.add(info);
            }
        }
        if (!missingInstances.isEmpty()) {
            // some instances have no connection info, see if there is a global default
            ConnectionInfo globalDefaultInfo = lookupGlobalDefaultConnectionInfo(slotName);
            if (globalDefaultInfo == null) {
                if (isMissingAllInstances(knownInstances, missingInstances)) {
                    // missing all, so object not visible at all
                    throw new DataNotFoundException("Connection information missing for slot name: "
                            + slotName, "LDAP_SLOT_NOT_FOUND");
                }
            } else {
                // found global default, add connection info for any missing instances
                for (String instanceGuid : missingInstances) {
                    // Each missing instance gets its own ConnectionInfo built from the global one,
                    // with that instance's GUID set on it.
                    foundConnectionInfos.add(createConnectionInfoFromGlobalDefault(globalDefaultInfo, instanceGuid));
                }
            }
        }
        return foundConnectionInfos.toArray(new ConnectionInfo[0]);
    }

    private ConnectionInfo createConnectionInfoFromGlobalDefault(ConnectionInfo globalDefaultInfo, String instanceGuid) {
        // Built with the ConnectionInfo constructor that takes another info, and then given the
        // requested GUID.
        ConnectionInfo result = new ConnectionInfo(globalDefaultInfo);
        result.setInstanceGuid(instanceGuid);
        return result;
    }

    private ConnectionInfo lookupGlobalDefaultConnectionInfo(String slotName)
            throws InsufficientPrivilegeException {
        // The global default is stored under the deployment id with the "-global" slot name.
        return lookupConnectionInfoAndReturnNullOnNotFound(getGlobalDefaultSlotName(slotName), IMSGUID.DEPLOYMENT_ID.getId());
    }

    static String getGlobalDefaultSlotName(String slotName) {
        // Slot "3" becomes "3-global"; the same helper is used when writing, updating and removing
        // the global copy.
        return slotName.concat("-global");
    }

    private boolean isMissingAllInstances(Collection<String> knownInstances, Collection<String> missingInstances) {
        // Missing entries are drawn from the known list, so equal sizes mean that no instance had
        // its own entry.
        return missingInstances.size() == knownInstances.size();
    }

    @Override
    public ConnectionInfo lookupConnectionInfo(String slotName, String instanceGuid)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException {
        // The instance's own entry is preferred, and the global default is used only when it is
        // absent.
        ConnectionInfo info = lookupConnectionInfoAndReturnNullOnNotFound(slotName, instanceGuid);
        if (info != null) {
            return info;
        }
        // look for global default
        ConnectionInfo globalDefaultInfo = lookupGlobalDefaultConnectionInfo(slotName);
        if (globalDefaultInfo == null) {
            throw new DataNotFoundException("Slot name " + slotName + " not found", "LDAP_SLOT_NOT_FOUND");
        } else {
            return createConnectionInfoFromGlobalDefault(globalDefaultInfo, instanceGuid);
        }
    }

    private ConnectionInfo lookupConnectionInfoAndReturnNullOnNotFound(String slotName,
            String instanceGuid) throws InsufficientPrivilegeException {
        Map<String, Object> result;
        try {
            // Any DataNotFoundException from the read means no entry for this slot, and null is
            // returned; other exceptions reach the caller.
            result = configurationService.getConfiguration(instanceGuid,
                    String.format("ims.ldap-slots.%s.", slotName));
        } catch (DataNotFoundException e) {
            return null; // not found...leave it to caller to see if global is defined
        }
        return createConnectionInfoFromConfigValues(slotName, instanceGuid, result);
    }

    /**
     * Reads the four settings by their full key names for this slot; a key missing from the map
     * leaves that field null.
     */
    private ConnectionInfo createConnectionInfoFromConfigValues(String slotName,
            String instanceGuid, Map<String, Object> configValues) {
        ConnectionInfo info = new ConnectionInfo();
        info.setInstanceGuid(instanceGuid);
        info.setPrimaryLdapUrl((String) configValues.get(String.format("ims.ldap-slots.%s.primary-url", slotName)));
        info.setSecondaryLdapUrl((String) configValues.get(String.format("ims.ldap-slots.%s.secondary-url",
                slotName)));
        info.setUsername((String) configValues.get(String.format("ims.ldap-slots.%s.username", slotName)));
        info.setPassword((String) configValues.get(String.format("ims.ldap-slots.%s.password", slotName)));
        return info;
    }

    @Override
    public void updateConnectionInfo(String slotName, ConnectionInfo[] connectionInfos)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException {
        try {
            // Updates without connection tests; the test-failure exception cannot come from this
            // path, so it is wrapped as a runtime error.
            updateConnectionInfo(slotName, connectionInfos, false);
        } catch (RequiredConnectionTestFailedException e) {
            // unexpected, as no connection test is performed
            throw new RuntimeException("Internal error, unexpected exception", e);
        }
    }

    @Override
    public void updateConnectionInfoTestConnection(String slotName, ConnectionInfo[] connectionInfos)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException, RequiredConnectionTestFailedException {
        // Runs the update with required connection tests before anything is written.
        updateConnectionInfo(slotName, connectionInfos, true);
    }

    private void updateConnectionInfo(
            String slotName, ConnectionInfo[] connectionInfos, boolean testConnection)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException, RequiredConnectionTestFailedException {
        // only slots that are on hold or locked can be updated
        Map<String, Date> requestedAvailableSlots =
                retrievePrunedLastAvailableList();
        // Uses the pruned list, so a hold older than 24 hours counts as not held and the slot must
        // be locked to be updated.
        boolean isOnHold = requestedAvailableSlots.containsKey(slotName);
        if (!isOnHold && !retrieveLockedSlots().contains(slotName)) {
            throw new DataNotFoundException("Slot being updated is not a recently requested slot",
                    "LDAP_SLOT_NOT_FOUND");
        }
        if (testConnection) {
            // use the stored password where the password is not being updated
            for (ConnectionInfo connectionInfo : connectionInfos) {
                // A test needs the real password, so it is fetched from the stored entry, or the
                // global default, and set on the caller's info object.
                if (connectionInfo.isIgnoringPasswordOnUpdate()) {
                    connectionInfo.setPassword(
                            lookupConnectionInfo(slotName, connectionInfo.getInstanceGuid()).getPassword());
                }
            }
            performRequiredConnectionTests(connectionInfos);
        }
        // Settings are written only after the tests pass, so a failed test leaves stored values
        // unchanged.
        updateConnectionInfoInConfiguration(slotName, connectionInfos);
        if (isOnHold) {
            // Re-marking restarts the 24-hour hold, so a slot being edited does not expire during
            // setup.
            markAndStoreLastRequested(slotName, requestedAvailableSlots);   // re-add entry
        } else { // locked slot: update whether its pools use the secondary url
            updateConnectionPoolIsUsingSecondaryUrl(slotName, connectionInfos);
        }
    }

    private void updateConnectionPoolIsUsingSecondaryUrl(String slotName, ConnectionInfo [] connectionInfos)
            throws InvalidConfigurationException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException {
        // Only the first info decides, so the flag is true when that info has a non-blank
        // secondary URL; an empty array throws ArrayIndexOutOfBoundsException here.
        boolean isUsingSecondary = !StringUtils.isBlank(connectionInfos[0].getSecondaryLdapUrl());

        Map<String, Object> isUsingSecondaryConfig = new HashMap<String, Object>();
        // One flag per pool purpose, stored as the string "true" or "false" in deployment
        // configuration.
        for (ConnectionPoolPurpose connectionPoolPurpose : ConnectionPoolPurpose.values()) {
            isUsingSecondaryConfig.put(getConfigNameForIsUsingSecondary(slotName, connectionPoolPurpose),
                    String.valueOf(isUsingSecondary));
        }

        configurationService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), isUsingSecondaryConfig);
    }

    static String getConfigNameForIsUsingSecondary(String slotName, ConnectionPoolPurpose poolPurpose) {
        // With slot "3", this gives "ims.connection.manager.directory.connection_pool.slot-3-"
        // followed by the purpose suffix and ".is_using_secondary_pool".
        StringBuilder sb = new StringBuilder("ims.connection.manager.directory.connection_pool.");
        sb.append(String.format(POOL_NAME, slotName, poolPurpose.getSuffix()));
        sb.append(".is_using_secondary_pool");
        return sb.toString();
    }

    private void updateConnectionInfoInConfiguration(String slotName, ConnectionInfo[] connectionInfos)
            throws InvalidConfigurationException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException {
        // Like add, each instance is updated and the primary instance's values are also written to
        // the global default copy.
        for (ConnectionInfo info : connectionInfos) {
            updateConnectionInfoInConfiguration(slotName, info);
            if (isInfoForPrimaryInstance(info)) {
                updateGlobalDefaultConnectionInfo(slotName, info);
            }
        }
    }

    private void updateConnectionInfoInConfiguration(String slotName, ConnectionInfo connectionInfo)
            throws InvalidConfigurationException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException {
        // setConfiguration writes values for existing settings, so the instance's metadata has to
        // exist before the values are set.
        ensureConnectionInfoAlreadyExists(slotName, connectionInfo);
        updateConnectionInfoInConfigurationForInstance(slotName, connectionInfo, connectionInfo.getInstanceGuid());
    }

    private void ensureConnectionInfoAlreadyExists(String slotName, ConnectionInfo connectionInfo)
            throws InsufficientPrivilegeException, InvalidConfigurationException, DataNotFoundException {
        // If the instance has its own entry, the values can be set directly.
        if (lookupConnectionInfoAndReturnNullOnNotFound(slotName, connectionInfo.getInstanceGuid()) != null) {
            return;
        }
        // not found, likely in use of global default connection, first see if that exists
        ConnectionInfo globalDefaultInfo = lookupGlobalDefaultConnectionInfo(slotName);
        if (globalDefaultInfo == null) {
            throw new DataNotFoundException(
                    "No global default info for slot: " + slotName + ", and no existing instance information", "LDAP_SLOT_NOT_FOUND");
        }
        // The instance's metadata is seeded from the global default values; the caller then
        // overwrites them with the supplied ones.
        addConnectionInfoForInstance(slotName, globalDefaultInfo, connectionInfo.getInstanceGuid());
    }

    private void updateConnectionInfoInConfigurationForInstance(String slotName,
            ConnectionInfo connectionInfo, String instanceGuid) throws InsufficientPrivilegeException,
            InvalidConfigurationException, DataNotFoundException {
        // Writes only the values built by buildConfigValuesSlot; the password stays unchanged when
        // the info ignores it on update.
        configurationService.setConfiguration(
                instanceGuid, buildConfigValuesSlot(slotName, connectionInfo));
    }

    private void updateGlobalDefaultConnectionInfo(String slotName, ConnectionInfo connectionInfo)
            throws InvalidConfigurationException, InsufficientPrivilegeException, DataNotFoundException {
        updateConnectionInfoInConfigurationForInstance(getGlobalDefaultSlotName(slotName), connectionInfo, IMSGUID.DEPLOYMENT_ID.getId());
    }

    @Override
    public void deleteConnectionInfoAndClearOnHoldSlot(String slotName)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            ObjectInUseException, InvalidConfigurationException {
        // The locked check runs first, so a slot that is both locked and held is reported as in
        // use rather than cleared.
        Map<String, Date> lastRequestedAvailable = retrievePrunedLastAvailableList();
        if (retrieveLockedSlots().contains(slotName)) {
            throw new ObjectInUseException("Slot is in use by an identity source, cannot be cleared from hold",
                    "LDAP_SLOT_DELETE_IN_USE");
        }
        if (!lastRequestedAvailable.containsKey(slotName)) {
            throw new DataNotFoundException("Slot to clear is not on hold",
                    "LDAP_SLOT_NOT_ON_HOLD");
        }
        // Metadata is removed before the hold entry; the pruned list that is written back also
        // drops expired holds.
        removeExistingSlotMetadataForAllInstances(slotName);
        lastRequestedAvailable.remove(slotName);
        storeAvailableLastReqList(lastRequestedAvailable);
    }

    @Override
    public void deleteConnectionInfoAndReleaseLockedSlot(String slotName)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException {
        // Releasing needs the slot to be in the locked set; a held or free slot is reported as not
        // found.
        Set<String> lockedSlots = retrieveLockedSlots();
        if (!lockedSlots.contains(slotName)) {
            throw new DataNotFoundException("Slot to release is not locked or not found",
                    "LDAP_SLOT_TO_RELEASE_NOT_FOUND");
        }
        removeExistingSlotMetadataForAllInstances(slotName);
        lockedSlots.remove(slotName);
        // The whole updated set replaces the stored locked list, which frees the slot for
        // findNextAvailableSlot.
        storeLockedSlots(lockedSlots);
    }

    @Override
    public void markLocked(String slotName) throws SlotAlreadyInUseException, DataNotFoundException,
            UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidConfigurationException {
        // Both reads happen before any write, so the checks and the two stores below work from one
        // snapshot.
        Map<String, Date> recentlyRequested = retrievePrunedLastAvailableList();
        Set<String> lockedSlots = retrieveLockedSlots();

        if (lockedSlots.contains(slotName)) {
            throw new SlotAlreadyInUseException("Slot to release is already in use");
        }
        if (!recentlyRequested.containsKey(slotName)) {
            throw new DataNotFoundException("Slot to mark locked is not on hold", "LDAP_SLOT_NOT_ON_HOLD");
        }
        // The hold entry is removed and stored first, and then the slot is added to the locked set
        // and stored.
        recentlyRequested.remove(slotName);
        storeAvailableLastReqList(recentlyRequested);
        lockedSlots.add(slotName);
        storeLockedSlots(lockedSlots);
    }

    @Override
    public ConnectionPoolConfig createConnectionPoolConfig(String slotName, ConnectionPoolPurpose poolPurpose) {
        ConnectionPoolConfig connectionPoolConfig = new ConnectionPoolConfig();

        connectionPoolConfig.setPoolName(String.format(POOL_NAME, slotName, poolPurpose.getSuffix()));
        if (poolPurpose == ConnectionPoolPurpose.FOR_BIND) {
            connectionPoolConfig.setPrimaryJndiName(String.format(PRIMARY_JNDI_NAME_FOR_BIND, slotName));
            connectionPoolConfig.setSecondaryJndiName(String.format(SECONDARY_JNDI_NAME_FOR_BIND, slotName));
        } else {
            connectionPoolConfig.setPrimaryJndiName(String.format(PRIMARY_JNDI_NAME_FOR_ADMIN, slotName));
            connectionPoolConfig.setSecondaryJndiName(String.format(SECONDARY_JNDI_NAME_FOR_ADMIN, slotName));
        }
        return connectionPoolConfig;
    }

    @Override
    public String extractSlotName(String poolName) {
        // Returns null both for null input and for names that do not match, so callers must handle
        // null.
        if (poolName == null) {
            return null;
        }
        // The pattern is compiled again on every call; matches() requires the whole pool name to
        // fit.
        Pattern pattern = Pattern.compile(EXTRACT_SLOT_NAME_REGEX);
        Matcher matcher = pattern.matcher(poolName);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1);
    }

    @Override
    public TestResult[] testConnection(ConnectionInfo[] connectionInfos)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException {
        // Results keep the order of the input, which performRequiredConnectionTests relies on to
        // pair each result with its info by index.
        ArrayList<TestResult> testResults = new ArrayList<TestResult>();
        for (ConnectionInfo connectionInfo : connectionInfos) {
            testResults.add(testConnection(connectionInfo));
        }
        return testResults.toArray(new TestResult[0]);
    }

    /**
     * Uses the same slot choice as add but does not mark the slot held. It writes the info under
     * the home instance's GUID, tests the admin primary JNDI name, tests the secondary only when a
     * secondary URL is set, and then removes the slot's metadata from every instance and the
     * global copy.
     */
    private TestResult testConnection(ConnectionInfo info) throws UnexpectedDataStoreException,
            InsufficientPrivilegeException {
        TestResult testResult = new TestResult();
        testResult.setInstanceGuid(info.getInstanceGuid());
        try {
            // code is same as add...just need to test on next available
            String nextAvailableSlot = findNextAvailableSlot(retrievePrunedLastAvailableList(),
                    retrieveLockedSlots(), getTotalSlots());
            // Written under the home instance rather than the info's own GUID, so the JNDI lookup
            // that follows can read the settings.
            addConnectionInfo(nextAvailableSlot, info, HomeInstanceID.get().getId());
            testResult = ldapConnectionTester.test(true, testResult,
                    String.format(PRIMARY_JNDI_NAME_FOR_ADMIN, nextAvailableSlot));
            if (!StringUtils.isEmpty(info.getSecondaryLdapUrl())) {
                testResult = ldapConnectionTester.test(false, testResult,
                    String.format(SECONDARY_JNDI_NAME_FOR_ADMIN, nextAvailableSlot));
            }
            removeExistingSlotMetadataForAllInstances(nextAvailableSlot);
            return testResult;
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException("Internal config values not found", e);
        } catch (NoAvailableSlotFoundException e) {
            // Running out of slots is reported as a failed result with its message key rather than
            // as an exception.
            testResult.setSuccessful(false);
            testResult.setFailureMessageKey("LDAP_SLOT_NONE_AVAILABLE");
            return testResult;
        } catch (InvalidConfigurationException e) {
            throw new UnexpectedDataStoreException("Internal configuration error", e);
        } catch (DuplicateDataException e) {
            // should be impossible to get as this is a test method and removes any existing config
            throw new UnexpectedDataStoreException("Internal configuration error", e);
        }
    }

    private void performRequiredConnectionTests(ConnectionInfo[] connectionInfos) throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, RequiredConnectionTestFailedException {
        // Fails when a primary test failed, or when a secondary URL is set and its test failed.
        // With two infos where only the second has a failing secondary, the loop throws at index
        // 1, and the exception carries every result.
        TestResult[] testResults = testConnection(connectionInfos);
        for (int i = 0; i < testResults.length; ++i) {
            if (!testResults[i].isSuccessful() ||
                (!StringUtils.isEmpty(connectionInfos[i].getSecondaryLdapUrl()) &&
                       !testResults[i].isSecondarySuccessful())) {
                throw new RequiredConnectionTestFailedException(testResults);
            }
        }
    }

    /**
     * Setter injection; each collaborator must be set before any slot operation, because the
     * fields start out null.
     */
    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }

    public void setLdapConnectionTester(LDAPConnectionTester ldapConnectionTester) {
        this.ldapConnectionTester = ldapConnectionTester;
    }

    /**
     * Exposes the topology helper used to find the primary instance GUID that decides which info
     * becomes the global default.
     */
    public TopologyHelper getTopologyHelper() {
        return topologyHelper;
    }

    public void setTopologyHelper(TopologyHelper topologyHelper) {
        this.topologyHelper = topologyHelper;
    }

}
