package com.rsa.ims.configuration;

/**
 * Builds a configuration object from the configuration service; the service
 * caches what it builds under the builder's cache key.
 * 
 * @see ConfigurationService#getConfiguration(ConfigurationBuilder)
 */
public interface ConfigurationBuilder {

    /**
     * @return the key the built configuration is cached under
     */
    String getCacheKey();

    /**
     * Builds the configuration object.
     * 
     * @param configurationService the service to read configuration values from
     * @return the configuration object
     * @throws Exception if the configuration cannot be built
     */
    Object buildConfiguration(ConfigurationService configurationService) throws Exception;
}
