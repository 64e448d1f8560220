package com.rsa.authmgr.internal.radius.jaxb.radiusclient;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of Radius Clients as it is carried between the commands and the services.
 */
public class RadiusClients {
    private List<RadiusClient> radiusClient;

    /**
     * The list is created on first call, so this never returns null. Callers add clients to it
     * directly.
     */
    public List<RadiusClient> getRadiusClient() {
        if (radiusClient == null) {
            radiusClient = new ArrayList<RadiusClient>();
        }
        return radiusClient;
    }
}
