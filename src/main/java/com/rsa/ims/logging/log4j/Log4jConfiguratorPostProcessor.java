/*
 * Acts as a Spring bean factory post-processor that configures logging before other beans are
 * created. It loads the "ims.logging" values and metadata for the home instance from the DAO and
 * copies them into plain maps. It then overlays matching entries from ims.properties and passes
 * the merged map to processConfiguration. The DAO and the home instance id must both be set before
 * Spring calls postProcessBeanFactory.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.configuration.dal.ConfigurationDAO;
import com.rsa.ims.configuration.impl.MetaDataEntry;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Initializes the log4j root categories based on configuration from database
 *
 */
public class Log4jConfiguratorPostProcessor extends Log4jConfiguratorBase implements
        BeanFactoryPostProcessor
{
    /** Data access. */
    private ConfigurationDAO dao;

    /**
     * Spring setter for {@link ConfigurationDAO}.
     * 
     * @param dao {@link ConfigurationDAO}.
     */
    public void setDao(final ConfigurationDAO dao)
    {
        this.dao = dao;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.config.BeanFactoryPostProcessor#postProcessBeanFactory
     * (org.springframework.beans.factory.config.ConfigurableListableBeanFactory)
     */
    @Override
    public void postProcessBeanFactory(final ConfigurableListableBeanFactory beanFactory)
        throws BeansException
    {
        Map<String, Object> values = null;
        Map<String, MetaDataEntry> metadata = null;

        String instanceId = getHomeInstanceId();

        try {
            values = dao.getConfigData(instanceId, "ims.logging");
            metadata = dao.getMetaData(instanceId, "ims.logging");
        } catch (Exception e) {
            // The exception propagates out of the post-processor, so context startup fails instead
            // of continuing with unconfigured loggers.
            throw new FatalBeanException("Failed to load configuration values for instance " +
                instanceId, e);
        }

        // copy configuration data
        Map<String, Object> config = new HashMap<String, Object>();
        // The values are copied into a new HashMap because update writes into the map it is given,
        // and this leaves the DAO's map untouched.
        for (String name : values.keySet()) {
            Object value = values.get(name);
            config.put(name, value);
        }

        // copy meta data
        Map<String, Object> mdata = new HashMap<String, Object>();
        for (MetaDataEntry entry : metadata.values()) {
            // Only logging metadata is kept; update later looks up keys of the form name +
            // ".multi_value" in this map.
            if (entry.getName().startsWith("ims.logging")) {
                entry.toMapEntries(mdata);
            }
        }

        try {
            // If the property file fails partway, config keeps the database values plus any
            // entries already merged, because update writes into this same map.
            config = update(config, mdata);
        } catch (Exception e) {
            // ignore and keep using db values
        }

        processConfiguration(config);
    }

}
