/*
 * Stand-in for org.iscreen.ValidationFactoryConfig, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

/**
 * Names the configuration a validation service is built from: the factory
 * kind and the configuration file (a classpath resource).
 */
public class ValidationFactoryConfig {

    private final String factoryId;
    private final String file;

    public ValidationFactoryConfig(String factoryId, String file) {
        this.factoryId = factoryId;
        this.file = file;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public String getFile() {
        return file;
    }
}
