/*
 * Hands out numbered LDAP connection slots to the registered instances and tracks each slot as
 * free, on hold, or locked. A slot is on hold while it has a timestamp in the last-requested map,
 * and locked once it is in the locked set. Allocation validates the supplied infos, can test the
 * connections, and picks a slot. It then installs per-instance metadata plus a deployment-wide
 * "-global" copy taken from the primary instance's info, and records the request time. Lookups and
 * updates fall back to that global copy for instances with no entry of their own. Subclasses
 * supply all storage and the JNDI name pattern through the abstract methods.
 */
package com.rsa.ims.ldapslotmgt.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.LDAPConnectionTester;
import com.rsa.ims.ldapslotmgt.LDAPDomainNameVerifier;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractSlotAdministration implements SlotAdministration {
    /**
     * The product is 86,400,000, which fits in an int, so the multiplication does not overflow
     * before it is widened to long.
     */
    private static final long HOLDING_PERIOD = 24 * 60 * 60 * 1000; // 24 hours in milliseconds 

    /* Slot names have the format: slot-[middle part]-[role name] (eg: slot-8-Primary) */
    private static final Pattern EXTRACT_SLOT_NAME_REGEX 
        = Pattern.compile("^slot-(.+)-.*");

    /* ims.ldap-slots, followed by '.', followed by any number of not-., followed by either . or -global, followed by anything */
    private static final Pattern EXTRACT_CONFIG_KEY_REGEX 
        = Pattern.compile("^" + Pattern.quote("ims.ldap-slots") + "\\.([^.-]+?)(\\.|" + Pattern.quote("-global") + ").*");

    // Templates for real pool names (underlying connection managers).
    static final String POOL_NAME = "slot-%s-%s"; // %s replaced with slot name and ConnectionPoolPurpose.getSuffix

    // Strings for parsing JNDI names
    static final String SECONDARY_SUFFIX = "Secondary";
    /**
     * Compared exactly, and case-sensitively, with group 3 of jndiComponentsRegexp();
     * SECONDARY_SUFFIX is compared with group 2.
     */
    static final String BIND_SUFFIX = "Bind";
    /**
     * Appended by getGlobalDefaultSlotName, so the global copy of slot "5" is stored as "5-global"
     * under the deployment GUID.
     */
    static final String GLOBAL_DEFAULT_SLOT_SUFFIX = "-global"; // Used for global default slot names

    /**
     * All four collaborators are assigned only through the setters below, and no method here
     * checks them for null before use.
     */
    private ConfigurationService configurationService;
    private RegistrationService registrationService;
    private LDAPConnectionTester ldapConnectionTester;
    private TopologyHelper topologyHelper;

	/**
	 * Used only by verifyDomainName.
	 */
	private LDAPDomainNameVerifier adDomainNameVerifier;

    /**
     * Empty hook; nothing in this class depends on it having run.
     */
    public void init() {	
    }

    /**
     * Must return null rather than throw when the slot has no entry for the instance, because the
     * lookup and update paths treat null as the signal to fall back to the "-global" entry.
     */
    abstract ConnectionInfo lookupConnectionInfoAndReturnNullOnNotFound(String slotName, String instanceGuid)
        throws InsufficientPrivilegeException;

    abstract ConnectionInfo createConnectionInfoFromConfigValues(String slotName, String instanceGuid, Map<String, Object> configValues);

    /**
     * Bounds the scan in findNextAvailableSlot, which tries the names "0" up to total minus one.
     */
    abstract int getTotalSlots() throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    abstract void removeExistingSlotMetadataIfExists(String instanceGuid, String slotName)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException;

    abstract Map<String, Object> buildMetadataForSlot(String slotName, ConnectionInfo connectionInfo);

    abstract Map<String, Object> buildConfigValuesSlot(String slotName, ConnectionInfo connectionInfo);
    
    /**
     * Callers modify the returned set in place and pass it back to storeLockedSlots, so each
     * change is a read-modify-write of the whole set.
     */
    abstract Set<String> retrieveLockedSlots()
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException;

    abstract void storeLockedSlots(Set<String> lockedSlots) throws InvalidConfigurationException,
        UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException;
    
    /**
     * Maps slot name to the time it was last requested; a key in this map means the slot is on
     * hold. Callers change the returned map in place and write it back whole.
     */
    abstract Map<String, Date> retrievePrunedLastAvailableList()
        throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    abstract void storeAvailableLastReqList(Map<String, Date> lastRequestedSlots) 
        throws InvalidConfigurationException, UnexpectedDataStoreException, InsufficientPrivilegeException, 
            DataNotFoundException;
    
    /**
     * Reverse of mapLastRequestedListToStrings, which produces "slot;millis" strings.
     */
    abstract Map<String, Date> mapLastRequestedListFromStrings(Collection<String> lastRequestedStrings)
        throws UnexpectedDataStoreException;    
    
    
    /**
     * Callers read group 1 as the slot name, group 2 as the role (compared with "Secondary") and
     * group 3 as an optional suffix (compared with "Bind").
     */
    abstract Pattern jndiComponentsRegexp();
    
    
        
    /**
     * @see SlotAdministration#addConnectionInfoToNextAvailableSlot(ConnectionInfo[])
     */
    @Override
    public String addConnectionInfoToNextAvailableSlot(ConnectionInfo[] connectionInfos) 
                throws NoAvailableSlotFoundException, UnexpectedDataStoreException, 
                       InsufficientPrivilegeException, InvalidArgumentException {
        // With testing off, the checked test-failure exception is not expected, so any that
        // surfaces is wrapped as an unchecked internal error.
        try {
            return addConnectionInfoToNextAvailableSlot(connectionInfos, false);
        } catch(RequiredConnectionTestFailedException ex) {
            throw new RuntimeException("Internal error, unexpected exception", ex);
        }
    }

    /**
     * @see SlotAdministration#addConnectionInfoToNextAvailableSlotTestConnection(ConnectionInfo[])
     */
    @Override
    public String addConnectionInfoToNextAvailableSlotTestConnection(ConnectionInfo[] connectionInfos)
            throws NoAvailableSlotFoundException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            InvalidArgumentException, RequiredConnectionTestFailedException {
        return addConnectionInfoToNextAvailableSlot(connectionInfos, true);
    }    
    
    
    private void checkPrimaryAndSecondaryUrls(ConnectionInfo[] connectionInfos) throws InvalidArgumentException {
    	for(ConnectionInfo ci : connectionInfos) {
    		String primaryUrl  = ci.getPrimaryLdapUrl();
    		String secondaryUrl = ci.getSecondaryLdapUrl();
	    	if(!StringUtils.isEmpty(secondaryUrl) && primaryUrl.equalsIgnoreCase(secondaryUrl)) {
	    		throw new InvalidArgumentException("Primary and secondary connection URLs cannot be the same: " + primaryUrl,
	    				"PRIMARY_SECONDARY_URL_SAME", new Object[] {primaryUrl});
	    	}    		
    	}
    }
    
    /**
     * Every validation runs before anything is read or written, so a rejected request changes no
     * stored state. The slot's metadata is installed before its timestamp is recorded.
     */
    private String addConnectionInfoToNextAvailableSlot(ConnectionInfo[] connectionInfos, boolean requiresConnectionTest) 
            throws InvalidArgumentException, InsufficientPrivilegeException, UnexpectedDataStoreException, 
                NoAvailableSlotFoundException, InvalidConfigurationException, RequiredConnectionTestFailedException {

        ensureAllInstancesAreIncluded(connectionInfos);
        checkPrimaryAndSecondaryUrls(connectionInfos);
        try {
            if (requiresConnectionTest) {
                performRequiredConnectionTests(connectionInfos);                
            }
                                    
            Map<String, Date> lastRequestedSlots = retrievePrunedLastAvailableList();               
            // The locked set and the total are read after the hold map, and all three come from
            // the subclass store.
            String availableSlot = findNextAvailableSlot(lastRequestedSlots, retrieveLockedSlots(), getTotalSlots());
            addConnectionInfo(availableSlot, connectionInfos);
            markAndStoreLastRequested(availableSlot, lastRequestedSlots);
            return availableSlot;
        } catch (DataNotFoundException ex) {
            // A missing internal config value here means the slot store itself is incomplete, so
            // it is reported as a data-store problem rather than as not-found.
            throw new UnexpectedDataStoreException("Internal config values not found", ex);
        }
    }    
    
    /**
     * Checks both directions of the difference. CollectionUtils.subtract removes one occurrence
     * per match, so infos with the same GUID twice leave one extra behind. For example, registered
     * {A,B} against supplied {A,B,B} leaves {B} and fails as "unknown instances".
     */
    private void ensureAllInstancesAreIncluded(ConnectionInfo[] connectionInfos) throws InvalidArgumentException {
        Collection<String> actualInstances = extractInstanceGuids(registrationService.searchInstances(null));
        Collection<String> connectionsInstances = extractInstanceGuids(connectionInfos);
                
        if (!CollectionUtils.subtract(actualInstances, connectionsInstances).isEmpty()) {
            throw new InvalidArgumentException("Supplied connection information does not include all instances",
                    "LDAP_SLOT_SUPPLIED_CONNECTION_INFO_MISSING_INSTANCES");
        }
        
        if (!CollectionUtils.subtract(connectionsInstances, actualInstances).isEmpty()) {
            throw new InvalidArgumentException("Supplied connection information includes unknown instances",
                    "LDAP_SLOT_SUPPLIED_CONNECTION_INFO_HAS_UNKNOWN_INSTANCES");
        }
    }

    private Collection<String> extractInstanceGuids(ConnectionInfo[] connectionInfos) {
        Collection<String> guids = new ArrayList<String>();
        for (ConnectionInfo info : connectionInfos) {
            guids.add(info.getInstanceGuid());
        }
        return guids;
    }
    
    /**
     * Takes the string id of each GUID so the result can be compared with the string GUIDs held by
     * ConnectionInfo.
     */
    private Collection<String> extractInstanceGuids(Instance[] instances) {
        Collection<String> guids = new ArrayList<String>();
        for (Instance instance : instances) {
            guids.add(instance.getGuid().getId());
        }
        return guids;
    }    
    
    /**
     * Each info is stored under the slot for its own instance. The primary instance's info is also
     * stored as the slot's "-global" entry, which lookups later copy for instances that have no
     * entry.
     */
    private void addConnectionInfo(String slotName, ConnectionInfo[] connectionInfos) 
                            throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
                                InvalidConfigurationException {
        for (ConnectionInfo info : connectionInfos) {
            addConnectionInfo(slotName, info);
            
            if (isInfoForPrimaryInstance(info)) {
                addGlobalDefaultConnectionInfo(slotName, info);
            }            
        }
    }

    /**
     * Compares string ids; an info whose GUID differs only in case does not count as the primary.
     */
    private boolean isInfoForPrimaryInstance(ConnectionInfo info) {
        return topologyHelper.getPrimaryInstanceGuid().getId().equals(info.getInstanceGuid());
    }

    private void addConnectionInfo(String slotName, ConnectionInfo info) throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, InvalidConfigurationException {
        addConnectionInfo(slotName, info, info.getInstanceGuid());
    }

    private void addConnectionInfo(String slotName, ConnectionInfo info, String instanceGuid)
                    throws UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidConfigurationException  {        
            addConnectionInfoForInstance(slotName, info, instanceGuid);
    }    
    
    /**
     * The removal must come first: installMetadata is then expected to find no entry. A
     * DuplicateDataException therefore means the removal did not take effect, and it is raised as
     * a system error.
     */
    private void addConnectionInfoForInstance(String slotName, ConnectionInfo info, String instanceGuid)
            throws InsufficientPrivilegeException, InvalidConfigurationException {
        removeExistingSlotMetadataIfExists(instanceGuid, slotName);
        try {
            Map<String, Object> metadata = buildMetadataForSlot(slotName, info);
            configurationService.installMetadata(instanceGuid, metadata);
         } catch(DuplicateDataException ex) {
            throw new SystemException("Unexpected DuplicateDataException after removing existing metadata", ex);
         }
    }

    /**
     * The global copy lives under the deployment GUID rather than any instance GUID, with the slot
     * name plus "-global", for example "4-global".
     */
    private void addGlobalDefaultConnectionInfo(String slotName, ConnectionInfo info) throws InvalidConfigurationException,
            InsufficientPrivilegeException {        
        addConnectionInfoForInstance(getGlobalDefaultSlotName(slotName), info, IMSGUID.DEPLOYMENT_ID.getId()); 
    }

    /**
     * Clears the slot for every currently registered instance and then its "-global" entry.
     * Removal is delegated to removeExistingSlotMetadataIfExists, so absent entries are not
     * treated as errors here.
     */
    private void removeExistingSlotMetadataForAllInstances(String slotName) throws UnexpectedDataStoreException,
            InsufficientPrivilegeException {
        
        Collection<String> actualInstances = extractInstanceGuids(registrationService.searchInstances(null));
        
        for (String instanceGuid : actualInstances) {
            removeExistingSlotMetadataIfExists(instanceGuid, slotName);
        }
        
        removeExistingSlotMetadataIfExists(IMSGUID.DEPLOYMENT_ID.getId(), getGlobalDefaultSlotName(slotName));
    }
    
    /**
     * Writes four keys per setting; for name "url" they are url.type, url.default_value,
     * url.sensitive and url.multi_value, the last always false.
     */
    void addMetadata(Map<String, Object> metadataMap, String name, boolean sensitive, Object firstValue, int type) {        
        // The type is stored as its numeric code.
        metadataMap.put(name + ".type", type);
        metadataMap.put(name + ".default_value", firstValue);
        metadataMap.put(name + ".sensitive", sensitive);
        metadataMap.put(name + ".multi_value", Boolean.FALSE);
    }

    /**
     * Removes entries through the map's values view, so expired entries leave the passed map
     * itself; nothing is copied.
     */
    void pruneExpiredEntries(Map<String, Date> lastRequestedEntries) {
        CollectionUtils.filter(lastRequestedEntries.values(), new Predicate() {
            @Override
            public boolean evaluate(Object lastRequstedDate) {
                // Keeps an entry only while its date is not older than the holding period. With
                // now at T, an entry from T-25h is dropped and one from T-1h is kept.
                return !isHoldingPeriodExpired((Date)lastRequstedDate);
            }
        });
    }

    /**
     * Takes the lowest index that is neither locked nor on hold. With 3 slots, locked {"0"} and on
     * hold {"1"}, it returns "2". When every index is taken, the held slot with the oldest request
     * is reused. If nothing is held, for instance because every slot is locked or the total is
     * zero, no slot can be reused and the call fails.
     */
    private String findNextAvailableSlot(Map<String, Date> availableSlotsOnHold, Set<String> lockedSlots, int totalSlots)
            throws NoAvailableSlotFoundException {
        for (int i = 0; i < totalSlots; i++) {
            String slotName = toSlotName(i);
            if (!lockedSlots.contains(slotName) && !availableSlotsOnHold.containsKey(slotName)) {
                return slotName;
            }
        }
        
        if (availableSlotsOnHold.isEmpty()) {
            throw new NoAvailableSlotFoundException("No available slots found");
        }
        
        return findOldestRequestedSlot(availableSlotsOnHold);
    }

    /**
     * Returns the first entry whose date equals the minimum, so ties are settled by the map's
     * iteration order. The caller has already ruled out an empty map, which Collections.min would
     * reject.
     */
    private String findOldestRequestedSlot(Map<String, Date> availableSlotsOnHold) {
        Date oldestDate = Collections.min(availableSlotsOnHold.values());
        for (Map.Entry<String, Date> entry : availableSlotsOnHold.entrySet()) {
            if (entry.getValue().equals(oldestDate)) {
                return entry.getKey();
            }
        }
        // Shouldn't arrive here.
        return availableSlotsOnHold.keySet().iterator().next();
    }

    boolean isHoldingPeriodExpired(Date date) {
        // Expired only when strictly before the cutoff. With now at 100,000,000 ms the cutoff is
        // 13,600,000, so a date of exactly 13,600,000 is still held.
        return date.before(new Date(getCurrentTimeMillis() - HOLDING_PERIOD));
    }

    /**
     * Every time read in this class goes through here, so an override changes both the expiry
     * checks and the stored timestamps.
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    private Date getCurrentDate() {
        return new Date(getCurrentTimeMillis());
    }

    /**
     * Slot names are plain decimal indexes, so index 7 becomes "7", which pool names then embed as
     * "slot-7-...".
     */
    static String toSlotName(int index) {
        return Integer.toString(index);
    }

    /**
     * Overwrites any earlier timestamp for the slot, restarting its holding period. The whole map,
     * including the other entries, is stored again.
     */
    private void markAndStoreLastRequested(String availableSlot, Map<String, Date> lastReqList)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
                InvalidConfigurationException {
        
        lastReqList.put(availableSlot, getCurrentDate());
        storeAvailableLastReqList(lastReqList);
    }

    @SuppressWarnings("unchecked")
    <T> T getConfigValue(String instance, String configName) throws InsufficientPrivilegeException,
            DataNotFoundException, UnexpectedDataStoreException {
        // The cast is unchecked, so a value of another type fails with ClassCastException only
        // where the caller assigns the result.
        return (T)configurationService.getConfiguration(instance, configName).get(configName);
    }

    private String buildSlotDatePair(String slotName, Date lastRequested) {
        // For slot "4" requested at 1000 ms, this produces "4;1000".
        return slotName + ";" + Long.toString(lastRequested.getTime());
    }

    /**
     * The output order follows the map's iteration order.
     */
    Collection<String> mapLastRequestedListToStrings(Map<String, Date> lastReqList) {
        List<String> lastReqListStrings = new ArrayList<String>();
        for (Map.Entry<String, Date> lastReqEntry : lastReqList.entrySet()) {
            lastReqListStrings.add(buildSlotDatePair(lastReqEntry.getKey(), lastReqEntry.getValue()));
        }
        return lastReqListStrings;
    }
    
    @Override
    public ConnectionInfo[] lookupConnectionInfo(String slotName) 
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
                    DataNotFoundException {        
        // Builds one info per registered instance. Instances without their own entry get a copy of
        // the slot's "-global" info carrying their GUID. With 3 instances and 1 missing, a global
        // entry gives 3 results. Without it, only the 2 found are returned. When all 3 are missing
        // and there is no global entry, the slot is reported not found.
        Collection<String> actualInstances = extractInstanceGuids(registrationService.searchInstances(null));
        Collection<String> missingDataInstances = new ArrayList<String>();        
        Collection<ConnectionInfo> infos = new ArrayList<ConnectionInfo>();
        for (String instance : actualInstances) {
            ConnectionInfo info = lookupConnectionInfoAndReturnNullOnNotFound(slotName, instance);
            if (info == null) {
                missingDataInstances.add(instance);
            } else {
                infos.add(info);
            }
        }
        
        if (!missingDataInstances.isEmpty()) {
            ConnectionInfo globalInfo = lookupGlobalDefaultConnectionInfo(slotName);
            if (globalInfo == null) {
                // Partial data without a global entry is not an error; only a slot absent for
                // every instance is.
                if (isMissingAllInstances(actualInstances, missingDataInstances)) {
                    throw new DataNotFoundException("Connection information missing for slot name: " + slotName,
                            "LDAP_SLOT_NOT_FOUND");
                }                 
            } else {
                for (String missingDataInstance : missingDataInstances) {
                    infos.add(createConnectionInfoFromGlobalDefault(globalInfo, missingDataInstance));
                }
            }
        }        
        
        // With no registered instances nothing is missing, and an empty array is returned.
        return infos.toArray(new ConnectionInfo[0]);
    }

    /**
     * Copies every field of the global info and only replaces the instance GUID.
     */
    private ConnectionInfo createConnectionInfoFromGlobalDefault(ConnectionInfo globalInfo, String missingDataInstance) {
        ConnectionInfo fillerInfo = new ConnectionInfo(globalInfo);
        fillerInfo.setInstanceGuid(missingDataInstance);
        return fillerInfo;
    }

    private ConnectionInfo lookupGlobalDefaultConnectionInfo(String slotName) throws InsufficientPrivilegeException {
        return lookupConnectionInfoAndReturnNullOnNotFound(getGlobalDefaultSlotName(slotName), IMSGUID.DEPLOYMENT_ID.getId());
    }

    static String getGlobalDefaultSlotName(String slotName) {
        // A null slot name yields just "-global".
        return slotName != null ? slotName.concat(GLOBAL_DEFAULT_SLOT_SUFFIX) : GLOBAL_DEFAULT_SLOT_SUFFIX;
    }

    private boolean isMissingAllInstances(Collection<String> actualInstances, Collection<String> missingDataInstances) {
        // Comparing sizes is enough because the missing list is built only from GUIDs taken from
        // the registered list.
        return missingDataInstances.size() == actualInstances.size();
    }    
    
    /**
     * @see SlotAdministration#lookupConnectionInfo(String, String)
     */
    @Override
    public ConnectionInfo lookupConnectionInfo(String slotName, String instanceGuid)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException {
        
        // The instance GUID is not checked against registered instances; an unknown GUID falls
        // through to the global copy if one exists.
        ConnectionInfo info = lookupConnectionInfoAndReturnNullOnNotFound(slotName, instanceGuid);
        if (info != null) {
            return info;
        }
        
        ConnectionInfo globalInfo = lookupGlobalDefaultConnectionInfo(slotName);
        if (globalInfo == null) {
            throw new DataNotFoundException("Slot name " + slotName + " not found", "LDAP_SLOT_NOT_FOUND");
        }
        
        return createConnectionInfoFromGlobalDefault(globalInfo, instanceGuid);
    }    
    
    
    /**
     * With testing off, a connection-test failure is not expected, so one that appears is wrapped
     * as an internal error.
     */
    public void updateConnectionInfo(String slotName, ConnectionInfo[] infos) 
                throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
                       InvalidArgumentException, DataNotFoundException, InvalidConfigurationException {
        
        try {
            updateConnectionInfo(slotName, infos, false);
        } catch(RequiredConnectionTestFailedException tex) {
            // Shouldn't reach here
            throw new RuntimeException("Internal error, unexpected exception", tex);
        }
    }    

    public void updateConnectionInfoTestConnection(String slotName, ConnectionInfo[] infos) 
                throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
                       DataNotFoundException, InvalidArgumentException,
                       InvalidConfigurationException, RequiredConnectionTestFailedException {
        updateConnectionInfo(slotName, infos, true);
    }    
    
    
    private void updateConnectionInfo(String slotName, ConnectionInfo[] infos, boolean performTest)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException, InvalidConfigurationException, RequiredConnectionTestFailedException {
        
        // Check list for slot name - must be in last requested slots        
        Map<String, Date> lastRequestedSlots = retrievePrunedLastAvailableList();
        // Only slots on hold or locked can be updated; a free slot, or one whose hold has lapsed
        // from the map, is reported not found.
        boolean isRecentlyRequestedSlot = lastRequestedSlots.containsKey(slotName);
        if (!isRecentlyRequestedSlot && !retrieveLockedSlots().contains(slotName)) {
            throw new DataNotFoundException("Slot being updated is not a recently requested slot", "LDAP_SLOT_NOT_FOUND");
        }
    	
    	// URLs are checked only after the slot has been found, so an unknown slot is reported
    	// first.
    	checkPrimaryAndSecondaryUrls(infos);
        if (performTest) {
        	for (ConnectionInfo info : infos) {
        		// Infos flagged to ignore the password get the stored one copied into them,
        		// changing the caller's objects, so the test connects with working credentials.
        		// This happens only when testing; otherwise the flag is not read here.
        		if(info.isIgnoringPasswordOnUpdate()) {
        			ConnectionInfo existingInfo = lookupConnectionInfo(slotName, info.getInstanceGuid());
        			info.setPassword(existingInfo.getPassword());
        		}
        	}
            performRequiredConnectionTests(infos);
        }        
        
        // Config is written for every info before the hold timestamp or the secondary-pool flags
        // are touched.
        updateConnectionInfoInConfiguration(slotName, infos);     
        
        // A held slot gets a fresh timestamp, extending its hold by a full period. A locked slot
        // instead has its pool flags updated.
        if (isRecentlyRequestedSlot) {
            // If being updated recently - update list as timestamp must be refreshed too           
            markAndStoreLastRequested(slotName, lastRequestedSlots);
        } else {
            // If slot is for identity source update connection pool parameter indicating use of secondary pool                
            updateConnectionPoolIsUsingSecondaryUrl(slotName, infos);
        }
    }

    /**
     * The flag comes from the first info alone and is written as the string "true" or "false" for
     * every pool purpose under the deployment GUID. A blank secondary URL, including whitespace
     * only, counts as none.
     */
    private void updateConnectionPoolIsUsingSecondaryUrl(String slotName, ConnectionInfo[] infos)
            throws InvalidConfigurationException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException {
        
        boolean hasSecondaryUrl = !StringUtils.isBlank(infos[0].getSecondaryLdapUrl());
                    
        Map<String, Object> configData = new HashMap<String, Object>();
        
        for (ConnectionPoolPurpose purpose : ConnectionPoolPurpose.values()) {
            configData.put(getConfigNameForIsUsingSecondary(slotName, purpose), String.valueOf(hasSecondaryUrl));
        }        
        
        configurationService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), configData);
    }
    
    
    /**
     * For slot "3" this gives
     * "ims.connection.manager.directory.connection_pool.slot-3-<suffix>.is_using_secondary_pool",
     * where the suffix comes from the purpose.
     */
    static  String getConfigNameForIsUsingSecondary(String slotName, ConnectionPoolPurpose purpose) {
        return "ims.connection.manager.directory.connection_pool." 
                + String.format(POOL_NAME, slotName, purpose.getSuffix())
                + ".is_using_secondary_pool"; 
    }    
    
    /**
     * As with allocation, the primary instance's info also refreshes the slot's "-global" entry.
     */
    private void updateConnectionInfoInConfiguration(String slotName, ConnectionInfo[] infos)
                    throws InvalidConfigurationException, UnexpectedDataStoreException,
                    InsufficientPrivilegeException, DataNotFoundException {
        
        for (ConnectionInfo info : infos) {
            updateConnectionInfoInConfiguration(slotName, info);
            
            if (isInfoForPrimaryInstance(info)) {
                updateGlobalDefaultConnectionInfo(slotName, info);
            }            
        }        
    }

    private void updateConnectionInfoInConfiguration(String slotName, ConnectionInfo info)
                    throws InvalidConfigurationException, UnexpectedDataStoreException,
                    InsufficientPrivilegeException, DataNotFoundException {
        
        // An instance with no entry of its own first gets metadata copied from the global default,
        // so it has its own entries before setConfiguration writes over them.
        ensureConnectionInfoAlreadyExists(slotName, info);
        updateConnectionInfoInConfigurationForInstance(slotName, info, info.getInstanceGuid());
    }

    private void ensureConnectionInfoAlreadyExists(String slotName, ConnectionInfo info)
            throws InsufficientPrivilegeException, InvalidConfigurationException, DataNotFoundException {
        ConnectionInfo existingInfo = lookupConnectionInfoAndReturnNullOnNotFound(slotName, info.getInstanceGuid());
        if (existingInfo != null) {
            return;
        }
        
        // There is no connection information for that instance and slot name.
        // Add "filler" information from global default.
        ConnectionInfo globalDefaultInfo = lookupGlobalDefaultConnectionInfo(slotName);
        // If no global default information - then error as this is too far back to update
        if (globalDefaultInfo == null) {
            // Without either an instance entry or a global entry, there is nothing to build the
            // instance's entry from.
            throw new DataNotFoundException("No global default info for slot: " + slotName + ", and no existing instance information",
                    "LDAP_SLOT_NOT_FOUND");
        }
        
        addConnectionInfoForInstance(slotName, globalDefaultInfo, info.getInstanceGuid());
    }
    
    private void updateConnectionInfoInConfigurationForInstance(String slotName, ConnectionInfo info, String instanceGuid) 
            throws InsufficientPrivilegeException, InvalidConfigurationException, DataNotFoundException {        
        
        // Only config values are written here; the metadata installed at allocation is left as it
        // is.
        Map<String, Object> configValuesMap = buildConfigValuesSlot(slotName, info);        
        configurationService.setConfiguration(instanceGuid, configValuesMap);
    }

    private void updateGlobalDefaultConnectionInfo(String slotName, ConnectionInfo info)
            throws InvalidConfigurationException, InsufficientPrivilegeException, DataNotFoundException {
        
        updateConnectionInfoInConfigurationForInstance(getGlobalDefaultSlotName(slotName), info, 
                IMSGUID.DEPLOYMENT_ID.getId());
    }    
    
    
    /**
     * Checks the lock first, so a slot that is both locked and held reports in use. Metadata is
     * removed before the hold entry, so a failed removal leaves the slot still on hold.
     */
    public void deleteConnectionInfoAndClearOnHoldSlot(String slotName)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException,
            InvalidConfigurationException {
        
        Map<String, Date> lastRequestedSlots = retrievePrunedLastAvailableList();
        Set<String> lockedSlots = retrieveLockedSlots();
        if (lockedSlots.contains(slotName)) {
            throw new ObjectInUseException("Slot is in use by an identity source, cannot be cleared from hold", "LDAP_SLOT_DELETE_IN_USE");
        }
        if (!lastRequestedSlots.containsKey(slotName)) {
            throw new DataNotFoundException("Slot to clear is not on hold", "LDAP_SLOT_NOT_ON_HOLD");
        }              
        removeExistingSlotMetadataForAllInstances(slotName);                
        
        lastRequestedSlots.remove(slotName);
        storeAvailableLastReqList(lastRequestedSlots);               
    }    
    
    

    /**
     * Does not consult the hold map. The slot's metadata is removed for all instances before it
     * leaves the locked set.
     */
    public void deleteConnectionInfoAndReleaseLockedSlot(String slotName)
        throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException {
        
        Set<String> lockedSlots = retrieveLockedSlots();
        if (!lockedSlots.contains(slotName)) {
            throw new DataNotFoundException("Slot to release is not locked or not found", "LDAP_SLOT_TO_RELEASE_NOT_FOUND");
        }
        
        removeExistingSlotMetadataForAllInstances(slotName);
        
        lockedSlots.remove(slotName);
        storeLockedSlots(lockedSlots);
    }
    
    /**
     * Moves a slot from on hold to locked. The hold map and the locked set are written by two
     * separate store calls, hold map first.
     */
    public void markLocked(String slotName)
        throws SlotAlreadyInUseException, DataNotFoundException, UnexpectedDataStoreException,
            InsufficientPrivilegeException, InvalidConfigurationException {
        
        Map<String, Date> lastRequestedSlots = retrievePrunedLastAvailableList();
        Set<String> lockedSlots = retrieveLockedSlots();
        if (lockedSlots.contains(slotName)) {
            throw new SlotAlreadyInUseException("Slot to release is already in use");
        }

        if (!lastRequestedSlots.containsKey(slotName)) {
            throw new DataNotFoundException("Slot to mark locked is not on hold", "LDAP_SLOT_NOT_ON_HOLD");
        }
        
        lastRequestedSlots.remove(slotName);
        storeAvailableLastReqList(lastRequestedSlots);        
        
        lockedSlots.add(slotName);
        storeLockedSlots(lockedSlots);                        
    }

    /**
     * A null input is matched as the empty string, and the whole input must match. On success,
     * group 1 is returned; otherwise the result is null.
     */
    String useFirstMatch(Pattern pattern, String fullPoolName) {
        Matcher matcher = pattern.matcher(StringUtils.defaultString(fullPoolName));
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1);        
    }
    
    @Override
    public String extractSlotName(String poolName) {
         // For "slot-8-Primary" this returns "8".
         return useFirstMatch(EXTRACT_SLOT_NAME_REGEX, poolName);
    }
    
    
    /**
     * Returns one result per info in input order, and performRequiredConnectionTests relies on
     * that order to pair results with infos.
     */
    public TestResult[] testConnection(ConnectionInfo[] infos, String socketFactory, boolean autoDiscover) 
            throws InvalidArgumentException {
    	
    	checkPrimaryAndSecondaryUrls(infos);
    	
        List<TestResult> testResults = new ArrayList<TestResult>();
        for (ConnectionInfo info : infos) {
            testResults.add(testConnection(info, socketFactory, autoDiscover));
        }
        return testResults.toArray(new TestResult[0]);
    }
    

    /**
     * The tester is shared. A non-null socket factory stays set on it for later calls, and a null
     * one leaves the earlier setting in place.
     */
    private TestResult testConnection(ConnectionInfo info, String socketFactory, boolean autoDiscover) {        
        TestResult result = new TestResult();
        result.setInstanceGuid(info.getInstanceGuid());
         
        if (socketFactory != null) {
            ldapConnectionTester.setLdapSocketFactoryClass(socketFactory);
        }
        
        // The same result object goes through both tests: first the primary, flagged true, then
        // the secondary, flagged false when present. The tester's returned object replaces the
        // local one each time.
        result = ldapConnectionTester.test(true, info.getPrimaryLdapUrl(), info.getUsername(), info.getPassword(), 
                autoDiscover, info.isGssApiSupported(), result);
        if(!StringUtils.isEmpty(info.getSecondaryLdapUrl())) {
        	result = ldapConnectionTester.test(false, info.getSecondaryLdapUrl(), info.getUsername(), info.getPassword(), 
                    autoDiscover, info.isGssApiSupported(), result);
        }
        return result;
    }
    
    
    
	/**
	 * Only the first info is required. GSSAPI support on it skips verification and returns 0.
	 */
	public int verifyDomainName(String adDomain, String nameToVerify, String socketFactory
			, ConnectionInfo[] connectionInfos) throws InvalidArgumentException {
        int result = 0;
        
        if (connectionInfos == null || connectionInfos.length == 0 || connectionInfos[0] == null){
        	throw new InvalidArgumentException("Connection information must be supplied.",
                "INVALID_ARGUMENT");
        }
        
        if(connectionInfos[0].isGssApiSupported()){
        	
            return result;
        } 

        if (socketFactory != null) {
            adDomainNameVerifier.setLdapSocketFactoryClass(socketFactory);
        }
        
        try{
		    // Only primary URLs are used. If the first info fails with SystemException, the second
		    // info's primary URL is tried if present; otherwise the exception is rethrown.
		    result = adDomainNameVerifier.verifier(adDomain, nameToVerify, connectionInfos[0].getPrimaryLdapUrl(), 
		    		connectionInfos[0].getUsername(), connectionInfos[0].getPassword());
        } catch (SystemException se){
        	if(connectionInfos.length >1 && connectionInfos[1] != null){
        		result = adDomainNameVerifier.verifier(adDomain, nameToVerify, connectionInfos[1].getPrimaryLdapUrl(), 
    		    		connectionInfos[1].getUsername(), connectionInfos[1].getPassword());
        	}else{
        		throw se;
        	}
        	
        }

        return result;		
	}

    
    /**
     * A test failure always includes every result in the exception. An info fails when its primary
     * test fails, or when it has a secondary URL whose test fails; an info without a secondary URL
     * is judged on its primary alone.
     */
    private void performRequiredConnectionTests(ConnectionInfo[] connectionInfos) 
            throws UnexpectedDataStoreException, InvalidArgumentException, 
                        RequiredConnectionTestFailedException {
        TestResult[] results = testConnection(connectionInfos, null, false);
        for (int i = 0; i < results.length; ++i) {
            if (!results[i].isSuccessful() ||
            		(!StringUtils.isEmpty(connectionInfos[i].getSecondaryLdapUrl()) && !results[i].isSecondarySuccessful())) {
                throw new RequiredConnectionTestFailedException(results); 
            }
        }
    }

    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public ConfigurationService getConfigurationService() {
        return configurationService;
    }

    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }
    
    public void setLdapConnectionTester(LDAPConnectionTester tester) {
         this.ldapConnectionTester = tester;
    }
    
    public void setADDomainNameVerifier(LDAPDomainNameVerifier verifier){
    	this.adDomainNameVerifier = verifier;
    }

    public void setTopologyHelper(TopologyHelper topologyHelper) {
        this.topologyHelper = topologyHelper;
    }    
    

    /**
     * Returns group 1 of the subclass pattern, or null when the name does not match.
     */
    @Override
    public String extractSlotNameFromJndiName(String jndiName) {
        return useFirstMatch(jndiComponentsRegexp(), jndiName);
    }

    @Override
    public String extractSlotRoleFromJndiName(String jndiName) {
        Matcher matcher = jndiComponentsRegexp().matcher(StringUtils.defaultString(jndiName));
        if (!matcher.matches()) {
            return null;
        }
        // Role plus suffix, with a missing group 3 treated as empty: group 2 "Secondary" with
        // group 3 "Bind" gives "SecondaryBind", and with no group 3 gives "Secondary".
        return matcher.group(2) + StringUtils.defaultString(matcher.group(3));
    }
    
    @Override
    public boolean extractSlotIsSecondaryFromJndiName(String jndiName) {
        Matcher matcher = jndiComponentsRegexp().matcher(StringUtils.defaultString(jndiName));
        if (!matcher.matches()) {
            return false;
        }
        // Exact, case-sensitive comparison, and a name that does not match the pattern counts as
        // not secondary.
        return SECONDARY_SUFFIX.equals(matcher.group(2));
    }    
    
    @Override
    public boolean extractSlotIsBindFromJndiName(String jndiName) {
        Matcher matcher = jndiComponentsRegexp().matcher(StringUtils.defaultString(jndiName));
        if (!matcher.matches()) {
            return false;
        }
        // True only when group 3 is exactly "Bind"; a missing group 3 compares as empty and gives
        // false.
        return BIND_SUFFIX.equals(StringUtils.defaultString(matcher.group(3)));
    }
    
    @Override
    public String extractSlotNameFromConfigKey(String key) {
         // For "ims.ldap-slots.12-global.url" this returns "12"; a key without the prefix returns
         // null.
         return useFirstMatch(EXTRACT_CONFIG_KEY_REGEX, key);
    }    
    
}
