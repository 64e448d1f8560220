/*
 * Fills the SNMP table at .1.3.6.1.4.1.2197.20.6 once in init, with one row per component returned
 * for the home instance. This class defines no update method. The column getters use each entry's
 * index into the components array, so the row count equals the array length.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.common.GUID;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

/**
 * SNMP table of the components registered on the home instance.
 */
public class ProductTable extends Table implements ProductTableMBean {
    private RegistrationService registrationService;
    private Component[] components;

    /**
     *
     * @param imsRoot the ims oid tree whose root node holds this table
     */
    public ProductTable(ImsOidTree imsRoot) {
        super(imsRoot.getRootNode(), ".1.3.6.1.4.1.2197.20.6");
    }

    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }

    public void init() {
        GUID homeInstanceID = registrationService.getHomeInstanceID();
        // PatchTable makes the same query, so both tables draw on the same set of components.
        components = registrationService.searchComponents(homeInstanceID, null, null, null);

        for (int i = 0; (i < components.length); i++) {
            addRow(newEntryInstance());
        }
    }

    public String getProductName(SnmpTableEntry entry) {
        return getComponent(entry).getName();
    }

    public String getProductVersion(SnmpTableEntry entry) {
        return getComponent(entry).getVersion();
    }

    public String getProductId(SnmpTableEntry entry) {
        return getComponent(entry).getGuid().getId();
    }

    public String getProductInstanceId(SnmpTableEntry entry) {
        // Reports the instance GUID stored on the component itself, not the home instance id used
        // for the search.
        return getComponent(entry).getInstanceGuid().getId();
    }

    public String getProductCode(SnmpTableEntry entry) {
        return getComponent(entry).getCode();
    }

    public int getProductType(SnmpTableEntry entry) {
        return getComponent(entry).getType();
    }

    public String getRegisteredOn(SnmpTableEntry entry) {
        // The registration date is turned into a string by the inherited format helper.
        return format(getComponent(entry).getRegistrationDate());
    }

    private Component getComponent(SnmpTableEntry entry) {
        return components[((DummySnmpTableEntry) entry).getIndex()];
    }
}
