/*
 * Declares how the critical-notification configuration is read and replaced as a whole, as one
 * DTO. Reading can fail because of a store error, missing privilege or absent data. Updating can
 * also fail on an invalid configuration or argument.
 */
package com.rsa.ims.criticalnotification;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.criticalnotification.data.CriticalNotificationConfigurationDTO;
import com.rsa.ims.configuration.ConfigurationService;

public abstract interface CriticalNotificationConfiguration {
    public static final String BEAN_NAME = "CriticalNotificationConfiguration";

    public abstract CriticalNotificationConfigurationDTO
    retrieveCriticalNotificationConfiguration() throws UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException;

    /**
     * Replaces the stored configuration with the given DTO, rather than applying individual
     * changes.
     */
    public abstract void updateCriticalNotificationConfiguration(CriticalNotificationConfigurationDTO configuration)
            throws InvalidConfigurationException, UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException;

    /**
     * Exposes the underlying ConfigurationService, and declares no checked exceptions.
     */
    public abstract ConfigurationService getConfigService();
}
