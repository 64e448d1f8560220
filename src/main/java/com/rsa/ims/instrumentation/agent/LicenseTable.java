/*
 * Exposes the licenses of the home instance as rows of the SNMP table at .1.3.6.1.4.1.2197.20.18.
 * init must record the home instance id first, because every update queries licenses for that id
 * and getLicenseInstanceId falls back to it. It then fills the table and sets the refresh
 * interval. Each update drops all rows and adds one row per license in list order, and the column
 * getters find a license by the entry's index into that list.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.common.GUID;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.license.License;
import com.rsa.ims.license.dal.LicenseAccess;
import com.rsa.ims.registry.RegistrationService;

import java.util.Calendar;
import java.util.List;

public class LicenseTable extends Table implements LicenseTableMBean {
    private RegistrationService registrationService;
    private LicenseAccess licenseAccess;
    private GUID instanceId;
    /**
     * Replaced on each update; entry indexes are positions in this list.
     */
    private List<License> licenses;

    public LicenseTable(ImsOidTree imsRoot, int interval) {
        super(imsRoot.getRootNode(), ".1.3.6.1.4.1.2197.20.18", interval);
    }

    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }

    public void setLicenseAccess(LicenseAccess l) {
        licenseAccess = l;
    }

    public void init() {
        instanceId = registrationService.getHomeInstanceID();
        update(null, null);
        setUpdateInterval(interval);
    }

    public void update(SnmpPdu pdu, SnmpOID oid) {
        super.update();
        deleteAllRows();
        nextIndex = 0;

        licenses = licenseAccess.getLicenses(instanceId, null);

        for (int i = 0; i < licenses.size(); i++) {
            addRow(newEntryInstance());
        }
    }

    public String getLicenseId(SnmpTableEntry entry) {
        return getLicense(entry).getId();
    }

    public String getCustomerName(SnmpTableEntry entry) {
        return getLicense(entry).getCustomer();
    }

    public String getLicenseInstanceId(SnmpTableEntry entry) {
        String instance = getLicense(entry).getInstance();
        // A license with no instance of its own is reported under the home instance id recorded in
        // init.
        return (instance == null) ? instanceId.getId() : instance;
    }

    public String getLicenseCategory(SnmpTableEntry entry) {
        return getLicense(entry).getCategory();
    }

    public String getLicenseCreationDate(SnmpTableEntry entry) {
        Calendar creationDate = getLicense(entry).getCreationDate();
        // A missing creation date reaches format as null instead of being dereferenced; otherwise
        // Calendar.getTime turns it into a Date.
        return format((creationDate != null) ? creationDate.getTime() : null);
    }

    public String getLicenseAccountId(SnmpTableEntry entry) {
        return getLicense(entry).getCustomerAccountId();
    }

    public String getLicenseDeploymentType(SnmpTableEntry entry) {
        return getLicense(entry).getDeployment();
    }

    public String getLicenseNode(SnmpTableEntry entry) {
        String node = getLicense(entry).getNode();
        // Unlike most columns, a null node is returned as an empty string.
        return (node != null) ? node : "";
    }

    public String getLicenseProduct(SnmpTableEntry entry) {
        return getLicense(entry).getProduct();
    }

    public String getLicenseProductId(SnmpTableEntry entry) {
        return getLicense(entry).getProductId();
    }

    public String getLicenseProductVersion(SnmpTableEntry entry) {
        return getLicense(entry).getProductVersion();
    }

    public String getLicenseFileVersion(SnmpTableEntry entry) {
        return getLicense(entry).getVersion();
    }

    public String getLicenseInstallDate(SnmpTableEntry entry) {
        return format(getLicense(entry).getInstallDate());
    }

    private License getLicense(SnmpTableEntry entry) {
        // An index outside 0 to size minus 1 makes List.get throw IndexOutOfBoundsException.
        return licenses.get(((DummySnmpTableEntry) entry).getIndex());
    }
}
