/*
 * Declares the two columns of the configuration table, each read per row from its table entry.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface ConfigurationTableMBean extends SnmpTableMBean
{

    public String getConfigName(SnmpTableEntry entry);

    public String getConfigValue(SnmpTableEntry entry);

}
