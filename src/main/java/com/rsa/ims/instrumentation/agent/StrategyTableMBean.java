/*
 * Declares the strategy table's columns for JMX, following the standard MBean convention of an
 * interface named after the class plus MBean; each getter maps a table entry to the text of one
 * column.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface StrategyTableMBean extends SnmpTableMBean {
    public String getStrategyId(SnmpTableEntry entry);

    public String getReferenceId(SnmpTableEntry entry);

    public String getStrategyClassName(SnmpTableEntry entry);

    public String getStrategyClassVersion(SnmpTableEntry entry);

    public String getStrategyName(SnmpTableEntry entry);

    public String getStrategyDataKey(SnmpTableEntry entry);

    public String getStrategyDataValue(SnmpTableEntry entry);
}
