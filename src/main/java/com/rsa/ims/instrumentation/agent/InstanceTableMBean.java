/*
 * Declares the columns that InstanceTable serves; each getter takes a row entry and returns that
 * column's value for the matching instance.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface InstanceTableMBean extends SnmpTableMBean {
    public String getInstanceId(SnmpTableEntry entry);

    public String getInstanceName(SnmpTableEntry entry);

    public int getInstanceCpuCount(SnmpTableEntry entry);

    public String getInstanceDescription(SnmpTableEntry entry);

    public int getReplicationStatus(SnmpTableEntry entry);
}
