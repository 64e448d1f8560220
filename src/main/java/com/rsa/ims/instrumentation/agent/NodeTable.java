/*
 * Exposes the nodes of the registered instances as rows of the SNMP table at
 * .1.3.6.1.4.1.2197.20.22. init fills the table once and then sets the refresh interval. Each
 * update drops all rows, fetches the nodes as the system identity and adds one row per node. The
 * column getters map an entry to a node through the entry's index into the nodes array.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Node;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

public class NodeTable extends Table implements NodeTableMBean {
    private RegistrationService registrationService;
    private Node[] nodes;

    public NodeTable(ImsOidTree imsRoot, int interval) {
        super(imsRoot.getRootNode(), ".1.3.6.1.4.1.2197.20.22", interval);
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

        // If InsufficientPrivilegeException is thrown it is dropped and nodes keeps its previous
        // array, or null on the first call, so the loop adds no rows or rebuilds them from the old
        // data.
        SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    nodes = registrationService.getInstanceNodes(null);
                } catch (InsufficientPrivilegeException e) {
                }
                return null;
            }
        });

        for (int i = 0; ( ( nodes != null ) && ( i < nodes.length ) ); i++) {
            addRow(newEntryInstance());
        }
    }

    public String getNodeInstanceId(SnmpTableEntry entry) {
        return getNode(entry).getGuid().getId();
    }

    public String getNodeName(SnmpTableEntry entry) {
        return getNode(entry).getName();
    }

    public String getNodeHostName(SnmpTableEntry entry) {
        return getNode(entry).getHostName();
    }

    public String getNodeAddress(SnmpTableEntry entry) {
        return getNode(entry).getListeningAddress();
    }

    /**
     * Both timestamps go through the inherited format helper, so they are returned as strings.
     */
    public String getNodeLastUpdatedOn(SnmpTableEntry entry) {
        return format(getNode(entry).getLastUpdatedOn());
    }

    public String getNodeActivationTime(SnmpTableEntry entry) {
        return format(getNode(entry).getActivationTime());
    }

    private Node getNode(SnmpTableEntry entry) {
        // The cast fails with ClassCastException for entries that are not DummySnmpTableEntry.
        return nodes[((DummySnmpTableEntry) entry).getIndex()];
    }
}
