/*
 * Declares the feature table's four string columns, each read for the row given by its table
 * entry.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface FeatureTableMBean extends SnmpTableMBean
{

    public String getFeatureId(SnmpTableEntry entry);

    public String getFeatureLicenseId(SnmpTableEntry entry);     
    
    public String getFeatureName(SnmpTableEntry entry);

    public String getFeatureVersion(SnmpTableEntry entry);

}
