package com.rsa.authmgr.internal.radius.jaxb.device;

/**
 * Data of Device Model as it is carried between the commands and the services.
 */
public class DeviceModel {
    /**
     * Only getters are declared, and helpID and id may both be null.
     */
    private String helpID;
    private String id;

    public String getHelpID() {
        return helpID;
    }

    public String getId() {
        return id;
    }
}
