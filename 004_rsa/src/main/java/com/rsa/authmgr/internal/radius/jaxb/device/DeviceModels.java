package com.rsa.authmgr.internal.radius.jaxb.device;

/**
 * Data of Device Models as it is carried between the commands and the services.
 */
public class DeviceModels {
    private String deviceModel;

    public String getDeviceModel() {
        return deviceModel;
    }
}
