package com.rsa.ucm.internal.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.ucm.admin.data.UCMSIDSmartCardConfigDTO;

/**
 * UCMSID Smart Card Config Helper.
 */
public class UCMSIDSmartCardConfigHelper {
    /**
     * config starts null, so getConfig throws until setConfig has succeeded once.
     */
    private UCMSIDSmartCardConfigDTO config;

    /**
     * @return the SID smart card configuration
     * @throws DataNotFoundException when no configuration has been set yet
     */
    public UCMSIDSmartCardConfigDTO getConfig() throws DataNotFoundException, InsufficientPrivilegeException {
        if (config == null) {
            throw new DataNotFoundException("UCM SID Smart Card configuration could not be found", "DATA_NOT_FOUND");
        }
        return config;
    }

    /**
     * @param config the SID smart card configuration
     * @throws InvalidConfigurationException when no configuration is given
     */
    public void setConfig(UCMSIDSmartCardConfigDTO config)
            throws InvalidConfigurationException, DataNotFoundException, InsufficientPrivilegeException {
        // Null is rejected, so once a configuration is set, config never goes back to null and
        // getConfig stops throwing.
        if (config == null) {
            throw new InvalidConfigurationException("Invalid UCM SID Smart Card configuration",
                    "INVALID_CONFIGURATION_VALUE", null);
        }
        // The DTO is kept by reference, so later changes the caller makes to it show through
        // getConfig.
        this.config = config;
    }
}
