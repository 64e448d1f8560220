/*
 * Stand-in for org.iscreen.ValidationServiceWrapper, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

/**
 * The validation service of the given name in a configuration file. The
 * stand-in reads no iScreen configuration files: building a service whose
 * file is missing, or reading one, fails with a ConfigurationException.
 */
public class ValidationServiceWrapper implements ValidationService {

    private final ValidationFactoryConfig config;
    private final String serviceName;

    public ValidationServiceWrapper(ValidationFactoryConfig config, String serviceName) {
        this.config = config;
        this.serviceName = serviceName;
        if (Thread.currentThread().getContextClassLoader().getResource(config.getFile()) == null
                && ValidationServiceWrapper.class.getClassLoader().getResource(config.getFile()) == null) {
            throw new ConfigurationException("validation configuration " + config.getFile() + " not found");
        }
    }

    @Override
    public void validate(Object obj) throws ValidationException {
        throw new ConfigurationException("validation service " + serviceName + " of " + config.getFile()
                + " cannot be read: iScreen configuration files are not supported");
    }
}
