/*
 * Declares the columns that LicenseTable serves for each license row. Every value, dates included,
 * is returned as a String, and each getter takes the row entry that identifies the license.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface LicenseTableMBean extends SnmpTableMBean {

    public String getLicenseId(SnmpTableEntry entry);

    public String getCustomerName(SnmpTableEntry entry);

    /**
     * When a license names no instance, this column carries the home instance id instead.
     */
    public String getLicenseInstanceId(SnmpTableEntry entry);

    public String getLicenseCategory(SnmpTableEntry entry);

    public String getLicenseCreationDate(SnmpTableEntry entry);

    public String getLicenseAccountId(SnmpTableEntry entry);

    public String getLicenseDeploymentType(SnmpTableEntry entry);

    public String getLicenseNode(SnmpTableEntry entry);

    public String getLicenseProduct(SnmpTableEntry entry);

    public String getLicenseProductId(SnmpTableEntry entry);

    public String getLicenseProductVersion(SnmpTableEntry entry);

    public String getLicenseFileVersion(SnmpTableEntry entry);

    public String getLicenseInstallDate(SnmpTableEntry entry);
}
