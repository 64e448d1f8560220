/*
 * Declares the columns that ProductTable serves for each component row. All are strings except the
 * type, which is an int code, and the registration date is given as a formatted string.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface ProductTableMBean extends SnmpTableMBean {

    public String getProductName(SnmpTableEntry entry);

    public String getProductVersion(SnmpTableEntry entry);

    public String getProductId(SnmpTableEntry entry);

    public String getProductInstanceId(SnmpTableEntry entry);

    public String getProductCode(SnmpTableEntry entry);

    public int getProductType(SnmpTableEntry entry);

    public String getRegisteredOn(SnmpTableEntry entry);
}
