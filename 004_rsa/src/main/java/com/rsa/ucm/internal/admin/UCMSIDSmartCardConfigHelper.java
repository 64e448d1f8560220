package com.rsa.ucm.internal.admin;

import com.rsa.ucm.admin.data.UCMSIDSmartCardConfigDTO;

/**
 * UCMSID Smart Card Config Helper.
 */
public class UCMSIDSmartCardConfigHelper {
    private UCMSIDSmartCardConfigDTO config;

    public UCMSIDSmartCardConfigDTO getConfig() {
        return config;
    }

    public void setConfig(UCMSIDSmartCardConfigDTO config) {
        this.config = config;
    }
}
