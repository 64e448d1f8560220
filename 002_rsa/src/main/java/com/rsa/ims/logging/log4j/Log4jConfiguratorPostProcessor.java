/*
 * Prepares logging configuration in a method shaped like Spring's bean-factory post-processing
 * hook. It loads the current instance's "ims.logging" configuration values and metadata from the
 * DAO, passes string values through convert, and collects the metadata entries into a flag map.
 * update then merges any properties-file overrides, and processConfiguration applies the result to
 * log4j.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.configuration.dal.ConfigurationDAO;
import com.rsa.ims.configuration.impl.MetaDataEntry;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class Log4jConfiguratorPostProcessor extends Log4jConfiguratorBase {
    private ConfigurationDAO dao;

    public void setDao(ConfigurationDAO dao) {
        this.dao = dao;
    }

    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
            throws BeansException {
        String instanceID = null;
        Map metaData = null, loggingMetaData = null;
        try {
            instanceID = HomeInstanceID.get().getId();
            metaData = this.dao.getConfigData(instanceID, "ims.logging");
            loggingMetaData = this.dao.getMetaData(instanceID, "ims.logging");
        } catch (Exception e) {
            // Any load failure aborts bean-factory setup, with the instance id in the message.
            throw new FatalBeanException(
                    "Failed to load configuration values for instance " + HomeInstanceID.get().getId(), e);
        }
        Map<String, Object> processedMetaData = new HashMap<String, Object>();
        for (Object key : metaData.keySet()) {
            String keyString = (String) key;
            Object value = metaData.get(key);
            if (value instanceof String) {
                processedMetaData.put(keyString, convert((String) value));
            } else {
                processedMetaData.put(keyString, value);
            }
        }
        // Only metadata entries named under "ims.logging" are expanded into the flag map that
        // update reads for its "<key>.multi_value" lookups.
        HashMap<String, Object> processedLoggingMetaData = new HashMap<String, Object>();
        for (Object entry : loggingMetaData.values()) {
            MetaDataEntry mde = (MetaDataEntry)entry;
            if (mde.getName().startsWith("ims.logging")) {
                mde.toMapEntries(processedLoggingMetaData);
            }
        }

        // Failures while merging the properties file are ignored; entries already merged before
        // the failure stay, because update writes into the same map.
        try {
            processedMetaData = this.update(processedMetaData, processedLoggingMetaData);
        } catch (Exception e) {
            // do nothing
        }
        this.processConfiguration(processedMetaData);
    }

}
