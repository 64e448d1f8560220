package com.rsa.authmgr.internal.radius.jaxb.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of SBR Radius Server List as it is carried between the commands and the services.
 */
public class SBRRadiusServerList {
    private List<SBRRadiusServer> server;

    /**
     * The list is created on first call, so this never returns null. Callers add servers to it
     * directly.
     */
    public List<SBRRadiusServer> getServer() {
        if (server == null) {
            server = new ArrayList<SBRRadiusServer>();
        }
        return server;
    }
}
