package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

/**
 * This interface defines the data file usage information retrieved from the data file usage table
 * */
public interface DataFileUsageTableMBean extends SnmpTableMBean
{  

    /**
     * Each getter serves both data file and log file rows.
     */
    public String getDataFileId(SnmpTableEntry entry);
    public String getDataFileName(SnmpTableEntry entry);
    public String getDataFileLocation(SnmpTableEntry entry);
    public int getUsedSpace(SnmpTableEntry entry);
    public int getMaxSpace(SnmpTableEntry entry);
}
