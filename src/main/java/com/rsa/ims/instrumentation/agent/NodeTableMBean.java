/*
 * Declares the columns that NodeTable serves for each node row: instance id, name, host name,
 * listening address and two timestamps given as strings.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface NodeTableMBean extends SnmpTableMBean {

    public String getNodeInstanceId(SnmpTableEntry entry);

    public String getNodeName(SnmpTableEntry entry);

    public String getNodeHostName(SnmpTableEntry entry);

    public String getNodeAddress(SnmpTableEntry entry);

    public String getNodeLastUpdatedOn(SnmpTableEntry entry);

    public String getNodeActivationTime(SnmpTableEntry entry);
}
