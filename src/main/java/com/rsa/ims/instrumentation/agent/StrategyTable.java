/*
 * Publishes, as an SNMP table, every strategy attached to this home instance's licenses, whether
 * it sits on the license itself or on one of its features. init fixes the instance ID, loads the
 * rows once and then sets the refresh interval. Each update rebuilds the strategy list and the
 * rows together, so row index i always names strategies.get(i). The column getters resolve an
 * entry back to its strategy through that index.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.common.GUID;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.license.Feature;
import com.rsa.ims.license.License;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.dal.LicenseAccess;
import com.rsa.ims.registry.RegistrationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the strategy table exposed to the AgentX subagent
 */
public class StrategyTable extends Table implements StrategyTableMBean {
    private RegistrationService registrationService;
    private LicenseAccess licenseAccess;
    private GUID instanceId;
    /**
     * Parallel to the table rows: element i backs the row created with index i.
     */
    private List<Strategy> strategies;

    public StrategyTable(ImsOidTree imsOidTree, int updateIntervalSeconds) {
        super(imsOidTree.getRootNode(), ".1.3.6.1.4.1.2197.20.20", updateIntervalSeconds);
    }

    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }

    public void setLicenseAccess(LicenseAccess licenseAccess) {
        this.licenseAccess = licenseAccess;
    }

    public void init() {
        // Must come before update, which looks up licenses by this ID; registrationService and
        // licenseAccess must already be injected.
        this.instanceId = registrationService.getHomeInstanceID();

        // Loads the data for the table
        update(null, null);
        // interval is the seconds value passed to the constructor and stored by Table.
        setUpdateInterval(interval);
    }

    /* All strategies that are on licenses that are mapped to this home */
    public void update(SnmpPdu pdu, SnmpOID oid) {
        super.update();
        // Rows are cleared and nextIndex is reset along with the list, so indexes restart at 0 for
        // the first strategy.
        deleteAllRows();
        nextIndex = 0;
        strategies = new ArrayList<Strategy>();
        List<License> licenses = licenseAccess.getLicenses(instanceId, null);
        for (int i = 0; i < licenses.size(); i++) {
            License license = licenses.get(i);
            Collection<?> licenseStrategies = license.getStrategies();
            if (licenseStrategies != null) {
                for (Iterator<?> iterator = licenseStrategies.iterator(); iterator.hasNext();) {
                    strategies.add((Strategy) iterator.next());
                    // Adding to the list and creating the row in one step keeps the indexes
                    // aligned; a license with two strategies and one feature holding one strategy
                    // yields rows 0, 1 and 2, with the feature's strategy at index 2.
                    addRow(newEntryInstance());
                }
            }
            Collection<?> features = license.getFeatures();
            if (features != null) {
                for (Iterator<?> iterator = features.iterator(); iterator.hasNext();) {
                    Feature feature = (Feature) iterator.next();
                    Collection<?> featureStrategies = feature.getStrategies();
                    if (featureStrategies != null) {
                        for (Iterator<?> iterator2 = featureStrategies.iterator(); iterator2.hasNext();) {
                            // Strategies are not deduplicated, so one listed both on a license and
                            // on its feature gets two rows.
                            strategies.add((Strategy) iterator2.next());
                            addRow(newEntryInstance());
                        }
                    }
                }
            }
        }
    }

    public String getStrategyId(SnmpTableEntry entry) {
        return getStrategy(entry).getId();
    }

    public String getReferenceId(SnmpTableEntry entry) {
        return getStrategy(entry).getReferenceId();
    }

    public String getStrategyClassName(SnmpTableEntry entry) {
        return getStrategy(entry).getClassName();
    }

    public String getStrategyClassVersion(SnmpTableEntry entry) {
        return getStrategy(entry).getClassVersion();
    }

    public String getStrategyName(SnmpTableEntry entry) {
        return getStrategy(entry).getName();
    }

    public String getStrategyDataKey(SnmpTableEntry entry) {
        // Returns the first non-null key in the map's iteration order, or an empty string when the
        // map is null or has no non-null key.
        Map<String, String> data = getStrategy(entry).getData();
        if (data != null) {
            for (Iterator<?> iterator = data.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                if (key != null) {
                    return key;
                }
            }
        }

        return "";
    }

    public String getStrategyDataValue(SnmpTableEntry entry) {
        // Returns, in the map's iteration order, the first non-null value whose key is also
        // non-null, skipping keys mapped to null; returns an empty string when there is none.
        Map<String, String> data = getStrategy(entry).getData();
        if (data != null) {
            for (Iterator<?> iterator = data.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                if (key != null) {
                    String value = data.get(key);
                    if (value != null) {
                        return value;
                    }
                }
            }
        }

        return "";
    }

    private Strategy getStrategy(SnmpTableEntry entry) {
        // Entries come from newEntryInstance, so the cast holds for rows this table built, and the
        // stored index selects the strategy.
        DummySnmpTableEntry table = (DummySnmpTableEntry) entry;
        int index = table.getIndex();
        return strategies.get(index);
    }
}
