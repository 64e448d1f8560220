/*
 * Declares the columns of the data source table as per-row getters. The name is a plain string,
 * total requests is a counter, and requests per second, the three response times, active
 * connections and failed requests are gauges, each read for the row given by its table entry.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface DatasourceTableMBean extends SnmpTableMBean
{

    public String getDatasourceName(SnmpTableEntry entry);

    public SnmpCounter32 getDatasourceTotalRequests(SnmpTableEntry entry);

    public SnmpGauge32 getDatasourceRequestsPerSecond(SnmpTableEntry entry);

    public SnmpGauge32 getDatasourceMinResponseTime(SnmpTableEntry entry);

    public SnmpGauge32 getDatasourceAvgResponseTime(SnmpTableEntry entry);

    public SnmpGauge32 getDatasourceMaxResponseTime(SnmpTableEntry entry);

    public SnmpGauge32 getDatasourceActiveConnections(SnmpTableEntry entry);

    public SnmpGauge32 getDatasourceFailedRequests(SnmpTableEntry entry);

}
