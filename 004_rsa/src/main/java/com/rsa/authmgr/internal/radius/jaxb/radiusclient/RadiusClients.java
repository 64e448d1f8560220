package com.rsa.authmgr.internal.radius.jaxb.radiusclient;

import java.util.List;

/**
 * Data of Radius Clients as it is carried between the commands and the services.
 */
public class RadiusClients {
    private List<RadiusClient> radiusClient;

    public List<RadiusClient> getRadiusClient() {
        return radiusClient;
    }
}
