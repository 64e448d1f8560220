/*
 * Reads a single named configuration value as a `PrivilegedAction`, so it can be passed to
 * `AccessController.doPrivileged`. When the validator rejects the value, or any exception occurs,
 * it audits the failure and returns the fixed default instead. Each instance reads the same value
 * from the same scope every time it is run.
 */
package com.rsa.ims.admin.impl;

import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.security.PrivilegedAction;
import java.util.Map;

public class ConfigurationAccessAction<T> implements PrivilegedAction<T> {

    private static final AuditLog AUDIT_LOG = AuditLogFactory
            .getLog(PrincipalAdministrationImpl.class);
    private final ConfigurationService configurationService;
    private final String scope;
    private final String name;
    private T defaultValue;
    private ConfigValidator<T> configValidator;

    public ConfigurationAccessAction(ConfigurationService configurationService,
            String scope, String name, T defaultValue, ConfigValidator<T> configValidator) {
        this.configurationService = configurationService;
        this.scope = scope;
        this.name = name;
        this.defaultValue = defaultValue;
        this.configValidator = configValidator;
    }

    /**
     * Never throws for lookup problems; any failure during the read or the validation yields the
     * default.
     */
    public T run() {
        T value;
        try {
            final Map<String, Object> values = configurationService.getConfiguration(
                    scope, name);
            // Because of type erasure this cast checks nothing at run time, so a value of the
            // wrong type fails later in the caller. A missing key yields null, which goes to the
            // validator.
            value = (T) values.get(name);
            // Without a validator the raw value is returned as found, even when it is null.
            if(configValidator != null) {
                if(!configValidator.validateValue(value)) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.CONF_READ, Result.FAIL,
                            ReasonKey.CONFIG_VALUE_INVALID, name);
                    value = defaultValue;
                }
            }
        } catch (Exception e) {
            // there is a problem getting the value from the configuration service;
            // swallow the exception and use the default value.
            AUDIT_LOG.logSystemEvent(SystemActionKey.CONF_READ, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, e, name);
            // Exceptions raised by the validator also land here and fall back to the default.
            value = defaultValue;
        }
        return value;
    }
}
