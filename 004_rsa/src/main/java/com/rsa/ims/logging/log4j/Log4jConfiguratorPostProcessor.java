/*
 * Loads this instance's ims.logging configuration from the DAO during Spring bean factory
 * post-processing and applies it to log4j. Stored values are converted and the metadata is
 * flattened into the map update consults. Property-file overrides are laid over the values, and
 * processConfiguration then configures the loggers.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.configuration.dal.ConfigurationDAO;
import com.rsa.ims.configuration.impl.MetaDataEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class Log4jConfiguratorPostProcessor extends Log4jConfiguratorBase
{
	private ConfigurationDAO dao;

	public void setDao(ConfigurationDAO dao)
	{
		this.dao = dao;
	}

	/**
	 * Any failure reading values or metadata is rethrown as a FatalBeanException naming the
	 * instance id.
	 */
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException
    {
        Map<String, Object> values = null;
        Map<String, MetaDataEntry> metadata = null;

        try
        {
            String instanceId = HomeInstanceID.get().getId();
            values = dao.getConfigData(instanceId, "ims.logging");
            metadata = dao.getMetaData(instanceId, "ims.logging");
        }
        catch (Exception e)
        {
            throw new FatalBeanException("Failed to load configuration values for instance " + HomeInstanceID.get().getId(), e);
        }

        Map<String, Object> config = new HashMap<String, Object>();
        // String values pass through convert so numeric and boolean settings arrive as Integer and
        // Boolean.
        for (String name : values.keySet())
        {
            Object value = values.get(name);
            if (value instanceof String)
            {
                config.put(name, convert((String)value));
            }
            else
            {
                config.put(name, value);
            }
        }

        Map<String, Object> mdata = new HashMap<String, Object>();

        Iterator<MetaDataEntry> i = metadata.values().iterator();
        while (i.hasNext())
        {
            MetaDataEntry entry = i.next();
            // Only ims.logging entries contribute to mdata, where update looks up each
            // <key>.multi_value flag.
            if (entry.getName().startsWith("ims.logging"))
            {
                entry.toMapEntries(mdata);
            }
        }

        try
        {
            config = update(config, mdata);
        }
        catch (Exception e)
        {
            // overrides from the properties file are optional
        }

        // If update throws, config still holds the stored values plus any overrides written before
        // the failure, because update fills the same map.
        processConfiguration(config);
	}

}
