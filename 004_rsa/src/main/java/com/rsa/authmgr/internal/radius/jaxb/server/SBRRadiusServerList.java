package com.rsa.authmgr.internal.radius.jaxb.server;

import java.util.Set;

/**
 * Data of SBR Radius Server List as it is carried between the commands and the services.
 */
public class SBRRadiusServerList {
    private Set<String> server;

    public Set<String> getServer() {
        return server;
    }
}
