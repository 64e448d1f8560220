/*
 * Declares the three columns that PatchTable serves for each patch row, with the applied date
 * given as a string.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface PatchTableMBean extends SnmpTableMBean {

    public String getPatchProductId(SnmpTableEntry entry);

    public String getPatchName(SnmpTableEntry entry);

    public String getAppliedOn(SnmpTableEntry entry);
}
