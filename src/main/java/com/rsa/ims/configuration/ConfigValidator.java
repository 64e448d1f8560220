package com.rsa.ims.configuration;

import com.rsa.common.InvalidConfigurationException;

import java.util.Map;

/**
 * Checks new configuration values of one section before the configuration
 * service stores them.
 */
public interface ConfigValidator {

    /**
     * @return the name of the section whose keys this validator checks
     */
    String getSectionName();

    /**
     * Validates the new configuration values.
     * 
     * @param instance the scope (instance) the values are set for
     * @param values the new values, keyed by full name
     * @throws InvalidConfigurationException if a value is not valid
     */
    void validate(String instance, Map<String, Object> values) throws InvalidConfigurationException;
}
