/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpTable, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table of the MIB tree: its rows and how often they are refreshed.
 */
public class SnmpTable implements SnmpTableMBean, Serializable {

    private static final long serialVersionUID = 1L;

    private final transient OIDTreeNode root;
    private final String entryOid;
    private final List<SnmpTableEntry> rows = new ArrayList<SnmpTableEntry>();
    private int updateInterval;
    private long lastUpdate;

    public SnmpTable(OIDTreeNode root, String entryOid) {
        this.root = root;
        this.entryOid = entryOid;
    }

    protected OIDTreeNode getRoot() {
        return root;
    }

    public String getEntryOID() {
        return entryOid;
    }

    public synchronized void addRow(SnmpTableEntry row) {
        rows.add(row);
    }

    public synchronized void deleteAllRows() {
        rows.clear();
    }

    @Override
    public synchronized int getRowCount() {
        return rows.size();
    }

    public synchronized List<SnmpTableEntry> getRows() {
        return Collections.unmodifiableList(new ArrayList<SnmpTableEntry>(rows));
    }

    /**
     * @param seconds how often the rows are rebuilt on request, 0 for never
     */
    public void setUpdateInterval(int seconds) {
        this.updateInterval = seconds;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    /** Marks the rows as just rebuilt. */
    public void update() {
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Called before a request is served; subclasses rebuild their rows.
     */
    public void update(SnmpPdu pdu, SnmpOID oid) {
        update();
    }

    /** @return whether the update interval has passed since the last update */
    public boolean isUpdateDue() {
        return updateInterval > 0 && System.currentTimeMillis() - lastUpdate >= updateInterval * 1000L;
    }
}
