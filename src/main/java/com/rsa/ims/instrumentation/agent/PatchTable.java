/*
 * Lists the patches recorded on the home instance's components as rows of the SNMP table at
 * .1.3.6.1.4.1.2197.20.23. init builds the list and the rows in one pass. This class is built
 * without an interval and defines no update method. Each row is added right after its patch is
 * appended, so row indexes stay equal to list positions.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.common.GUID;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PatchTable extends Table implements PatchTableMBean {
    private RegistrationService registrationService;
    private List<Patch> patches;

    public PatchTable(ImsOidTree imsRoot) {
        super(imsRoot.getRootNode(), ".1.3.6.1.4.1.2197.20.23");
    }

    public void setRegistrationService(RegistrationService registrationService) {
        this.registrationService = registrationService;
    }

    public void init() {
        patches = new ArrayList<Patch>();

        GUID homeInstanceID = registrationService.getHomeInstanceID();
        Component[] components = registrationService.searchComponents(homeInstanceID, null, null, null);

        for (int i = 0; i< components.length; i++) {
            // This local map shadows the patches field, which is why the list is reached through
            // this.patches. Keys must be patch names and values Date objects, or the casts throw
            // ClassCastException; the map's iteration order decides the row order.
            Map patches = components[i].getPatches();
            String id = components[i].getGuid().getId();

            if (patches != null) {
                for (Object o: patches.keySet()) {
                    String s = (String) o;
                    Date appliedOn = (Date) patches.get(s);
                    this.patches.add(new Patch(id, s, appliedOn));
                    addRow(newEntryInstance());
                }
            }
        }
    }

    public String getPatchProductId(SnmpTableEntry entry) {
        return getPatch(entry).productId;
    }

    public String getPatchName(SnmpTableEntry entry) {
        return getPatch(entry).name;
    }

    public String getAppliedOn(SnmpTableEntry entry) {
        return format(getPatch(entry).appliedOn);
    }

    private Patch getPatch(SnmpTableEntry entry) {
        return patches.get(((DummySnmpTableEntry) entry).getIndex());
    }

    /**
     * Row data for one patch; productId holds the GUID id of the component that carries it.
     */
    class Patch {
        String productId;
        String name;
        Date appliedOn;

        Patch(String productId, String name, Date appliedOn) {
            this.productId = productId;
            this.name = name;
            this.appliedOn = appliedOn;
        }
    }
}
