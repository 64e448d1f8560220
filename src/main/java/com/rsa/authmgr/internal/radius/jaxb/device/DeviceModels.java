package com.rsa.authmgr.internal.radius.jaxb.device;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of Device Models as it is carried between the commands and the services.
 */
public class DeviceModels {
    private List<DeviceModel> deviceModel;

    /**
     * The list is created on first call, so this never returns null. Callers add to it directly.
     */
    public List<DeviceModel> getDeviceModel() {
        if (deviceModel == null) {
            deviceModel = new ArrayList<DeviceModel>();
        }
        return deviceModel;
    }
}
