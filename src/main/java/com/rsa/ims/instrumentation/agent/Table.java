/*
 * Serves as the base for the IMS SNMP tables. newEntryInstance hands out rows with consecutive
 * indexes taken from nextIndex, which subclasses reset to 0 before rebuilding. The constructor can
 * also store a refresh interval in seconds for subclasses to apply.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;

import java.util.Date;

public class Table extends SnmpTable {
    protected int nextIndex;
    protected int interval;

    public Table(OIDTreeNode oidTreeNode, String rootEntryOidValue) {
        super(oidTreeNode, rootEntryOidValue);
    }

    public Table(OIDTreeNode oidTreeNode, String rootEntryOidValue, int updateIntervalSeconds) {
        this(oidTreeNode, rootEntryOidValue);
        this.interval = updateIntervalSeconds;
    }

    @Override
    public void update(SnmpPdu pdu, SnmpOID oid) {
        super.update(pdu, oid);
    }

    public SnmpTableEntry newEntryInstance() {
        return new DummySnmpTableEntry(this, nextIndex++);
    }

    protected String format(Date date) {
        // A null date is shown as an empty string.
        return (date != null) ? date.toString() : "";
    }
}
