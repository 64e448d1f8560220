/*
 * Stand-in for org.iscreen.ConfigurationException, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

/**
 * The validation configuration is wrong or missing.
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }
}
