/*
 * Exposes every registered instance as one row of the SNMP table at .1.3.6.1.4.1.2197.20.21. init
 * fills the table once and then sets the refresh interval. Each update drops all rows, fetches the
 * instances as the system identity and adds one row per instance. The column getters use each
 * entry's index as a position in the instances array, so the row set must match that array in
 * length and order.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

public class InstanceTable extends Table implements InstanceTableMBean {
    private RegistrationService registrationService;
    /**
     * Replaced on each successful fetch; row indexes point into this array.
     */
    private Instance[] instances;

    public InstanceTable(ImsOidTree imsRoot, int interval) {
        super(imsRoot.getRootNode(), ".1.3.6.1.4.1.2197.20.21", interval);
    }

    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }

    public void init() {
        update(null, null);
        setUpdateInterval(interval);
    }

    public void update(SnmpPdu pdu, SnmpOID oid) {
        super.update();

        deleteAllRows();
        nextIndex = 0;

        // If InsufficientPrivilegeException is thrown it is dropped and instances keeps its
        // previous array, or null on the first call, so the loop below adds no rows or rebuilds
        // them from the old data. If only updateReplicationStatus fails, the new array is kept.
        SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    instances = registrationService.searchInstances(null);
                    registrationService.updateReplicationStatus(instances);
                } catch (InsufficientPrivilegeException e) {
                }
                return null;
            }
        });

        for (int i = 0; ( ( instances != null ) && ( i < instances.length ) ); i++) {
            addRow(newEntryInstance());
        }
    }

    public String getInstanceId(SnmpTableEntry entry) {
        return getInstance(entry).getGuid().getId();
    }

    public String getInstanceName(SnmpTableEntry entry) {
        return getInstance(entry).getHostname();
    }

    public int getInstanceCpuCount(SnmpTableEntry entry) {
        return getInstance(entry).getCpuCount();
    }

    public String getInstanceDescription(SnmpTableEntry entry) {
        String description = getInstance(entry).getDescription();
        return ( description != null ) ? description : "";
    }

    public int getReplicationStatus(SnmpTableEntry entry) {
        // Reported as the enum ordinal, so reordering the status enum changes the numbers managers
        // see.
        return getInstance(entry).getReplicationStatus().ordinal();
    }

    private Instance getInstance(SnmpTableEntry entry) {
        // Entries of any class other than DummySnmpTableEntry fail here with ClassCastException.
        return instances[((DummySnmpTableEntry) entry).getIndex()];
    }
}
