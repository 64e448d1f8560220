/*
 * Checks the values of the logging configuration section and throws InvalidConfigurationException
 * at the first bad entry. The validate method walks fixed groups of full key names taken from
 * LoggingConfigName and looks each one up in the supplied map. Absent or null keys are skipped.
 * Each present value is cast to the type its group expects, then a per-group rule is applied:
 * allowed appender lists, non-empty file names, or numeric ranges. A wrong value type anywhere
 * becomes a ClassCastException, which is turned into a data-type error naming the key. Groups run
 * in a fixed order, so only the first failure is reported.
 */
package com.rsa.ims.logging.config;

import com.rsa.common.InvalidConfigurationException;
import com.rsa.ims.configuration.ConfigValidator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * validate looks values up by full key names such as "ims.logging.audit.admin.datastore", so the
 * map it is given must use those full names, not names relative to the section.
 */
public class LoggingConfigValidator implements ConfigValidator {

    /**
     * Returns the section name to which this validator applies
     * @return the section name to which this validator applies
     */
    public String getSectionName() {
        // Returns "ims.logging", the SECTION constant that is also the prefix of every key checked
        // in validate.
        return LoggingConfigName.SECTION;
    }

    /**
     * Validate the logging configuration values
     * @param instance the config instance
     * @param values the configs in the section
     * @throws InvalidConfigurationException is thrown if invalid configuration is detected
     */
    public void validate(String instance, Map<String, Object> values) throws InvalidConfigurationException {
        // Holds the key being examined so the ClassCastException handler at the end can name it.
        // Every loop assigns it before the lookup and cast, which is what makes the reported key
        // the one whose value had the wrong type.
        String currentName = null;
        // Every cast below sits inside this try. A null values map would throw
        // NullPointerException from get, which is not caught here.
        try {
            // validate data store property value format
            String[] dataStoreNames = {
                    LoggingConfigName.AUDIT_ADMIN_DATASTORE,
                    LoggingConfigName.AUDIT_RUNTIME_DATASTORE,
                    LoggingConfigName.SYSTEM_DATASTORE
            };
            // Datastore keys hold a comma-separated list of appender types. Each non-null value
            // must be non-blank, free of duplicates and made only of "database" and "file".
            for (int i=0; i<dataStoreNames.length; i++) {
                currentName = dataStoreNames[i];
                // A value that is not a String throws ClassCastException here and is reported as a
                // data-type error for this key.
                String value = (String) values.get(currentName);                
                if (value != null) {
                    // Because of trim(), a value of only spaces such as "  " fails here as well as
                    // "".
                    if (value.trim().length() == 0) {
                        // Every rule failure in this method uses the code
                        // "INVALID_CONFIGURATION_VALUE" with the key as its single argument.
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }
                    // there shouldn't be any other types except database and file
                    String[] appenderTypes = value.split(",");
                    // duplicates not allowed
                    HashSet<String> appenderTypesSet = new HashSet<String>(Arrays.asList(appenderTypes));
                    // split(",") keeps items exactly as written and drops only trailing empty
                    // strings. "database,database" gives 2 items but a set of size 1, so it fails
                    // here, while "database,file," splits to 2 items and passes.
                    if (appenderTypesSet.size() != appenderTypes.length) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }
                    // Removing the two allowed names leaves only unknown items in the set. For
                    // "database, file" the item " file", with its leading space, stays behind.
                    appenderTypesSet.remove(LoggingConfigName.APPENDER_TYPE_DATABASE);
                    appenderTypesSet.remove(LoggingConfigName.APPENDER_TYPE_FILE);
                    // the data store shouldn't have any other type
                    if (!appenderTypesSet.isEmpty()) {
                        // Any leftover item fails the key. For ",file" the kept leading empty
                        // string remains, and "database,,file" leaves its middle empty string.
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }                    
                }                
            }
            
            // validate file name
            String[] logFileNameNames = {
                    LoggingConfigName.AUDIT_ADMIN_FILE_NAME,
                    LoggingConfigName.AUDIT_RUNTIME_FILE_NAME,
                    LoggingConfigName.SYSTEM_FILE_NAME,
                    LoggingConfigName.TRACE_FILE_NAME

            };
            // File names only have to be non-empty. There is no trim here, so "   " passes and
            // only "" is rejected.
            for (int i=0; i<logFileNameNames.length; i++) {
                currentName = logFileNameNames[i];
                // A non-String file name fails the cast and is reported as a data-type error.
                String value = (String) values.get(currentName);
                if (value != null) {
                    // validate value
                    if (value.length() == 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }
                }
            }
            
            // validate rotation type
            String[] logRotationTypeNames = {
                    LoggingConfigName.AUDIT_ADMIN_FILE_ROTATION_TYPE,
                    LoggingConfigName.AUDIT_RUNTIME_FILE_ROTATION_TYPE,
                    LoggingConfigName.SYSTEM_FILE_ROTATION_TYPE,
                    LoggingConfigName.TRACE_FILE_ROTATION_TYPE
            };
            // Rotation type must be an Integer from 0 to 2 inclusive, so 3 or -1 is rejected.
            for (int i=0; i<logRotationTypeNames.length; i++) {
                currentName = logRotationTypeNames[i];
                // A Long or String value is not an Integer, so it fails this cast with a data-type
                // error rather than a range error.
                Integer value = (Integer) values.get(currentName);
                if (value != null) {
                    // validate value
                    int type = value;                    
                    if (type > 2 || type < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }
                }
            }
            
            // validate rotation size
            String[] logRotationSizeNames = {
                    LoggingConfigName.AUDIT_ADMIN_FILE_ROTATION_SIZE,
                    LoggingConfigName.AUDIT_RUNTIME_FILE_ROTATION_SIZE,
                    LoggingConfigName.SYSTEM_FILE_ROTATION_SIZE,
                    LoggingConfigName.TRACE_FILE_ROTATION_SIZE
            };
            // Rotation size may be 0 to 10240 (10 * 1024) inclusive: 10240 passes and 10241 fails.
            for (int i=0; i<logRotationSizeNames.length; i++) {
                currentName = logRotationSizeNames[i];
                Integer value = (Integer) values.get(currentName);
                if (value != null) {
                    // validate value
                    int size = value;
                    if (size > 10 * 1024 || size < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }
                }
            }
            
            // validate rotation schedule
            String[] logRotationScheduleNames = {
                    LoggingConfigName.AUDIT_ADMIN_FILE_ROTATION_SCHEDULE,
                    LoggingConfigName.AUDIT_RUNTIME_FILE_ROTATION_SCHEDULE,
                    LoggingConfigName.SYSTEM_FILE_ROTATION_SCHEDULE,
                    LoggingConfigName.TRACE_FILE_ROTATION_SCHEDULE
            };
            // Rotation schedule may be 0 to 5 inclusive, so 6 fails.
            for (int i=0; i<logRotationScheduleNames.length; i++) {
                currentName = logRotationScheduleNames[i];
                Integer value = (Integer) values.get(currentName);
                if (value != null) {
                    // validate value
                    int schedule = value;
                    if (schedule > 5 || schedule < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }
                }
            }
            
            // validate max backup index
            String[] logMaxBackupIndexNames = {
                    LoggingConfigName.AUDIT_ADMIN_FILE_MAX_BACKUP_INDEX,
                    LoggingConfigName.AUDIT_RUNTIME_FILE_MAX_BACKUP_INDEX,
                    LoggingConfigName.SYSTEM_FILE_MAX_BACKUP_INDEX,
                    LoggingConfigName.TRACE_FILE_MAX_BACKUP_INDEX
            };
            // Max backup index may be 0 to 10000 (10 * 1000) inclusive; the factor is 1000 here,
            // not 1024 as for rotation size.
            for (int i=0; i<logMaxBackupIndexNames.length; i++) {
                currentName = logMaxBackupIndexNames[i];
                Integer value = (Integer) values.get(currentName);
                if (value != null) {
                    // validate value
                    int index = value;
                    if (index > 10 * 1000 || index < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }
                }
            }
            
            // validate Register to OS logger for each logger
            String[] useOsLoggerNames = {
                    LoggingConfigName.ADMIN_USE_OS_LOGGER,
                    LoggingConfigName.RUNTIME_USE_OS_LOGGER,
                    LoggingConfigName.SYSTEM_USE_OS_LOGGER
            };
            // These keys get only the Boolean cast. A present value that is not a Boolean, such as
            // the String "true", gives a data-type error, while null or any Boolean passes.
            for (int i=0; i<useOsLoggerNames.length; i++) {
                currentName = useOsLoggerNames[i];
                Boolean value = (Boolean) values.get(currentName);
                // no validation
            }
            
            // validate Each log level configuration value
            String[] logLevelNames = {
                    LoggingConfigName.LEVEL_AUDIT_ADMIN,
                    LoggingConfigName.LEVEL_AUDIT_RUNTIME,
                    LoggingConfigName.LEVEL_SYSTEM,
                    LoggingConfigName.LEVEL_TRACE,
                    LoggingConfigName.LEVEL_TRAP_AUDIT_ADMIN,
                    LoggingConfigName.LEVEL_TRAP_AUDIT_RUNTIME,
                    LoggingConfigName.LEVEL_TRAP_SYSTEM
            };
            // All seven level keys, the three trap levels included, must hold 0 to 4 inclusive.
            for (int i=0; i<logLevelNames.length; i++) {
                currentName = logLevelNames[i];
                Integer value = (Integer) values.get(currentName);
                if (value != null) {
                    int level = value;
                    if (level > 4 || level < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }
                }
            }
            
            // validate events
            String[] eventNames = {
                    LoggingConfigName.AUDIT_ADMIN_EVENTS,
                    LoggingConfigName.AUDIT_RUNTIME_EVENTS,
                    LoggingConfigName.SYSTEM_EVENTS,
                    LoggingConfigName.TRAP_AUDIT_ADMIN_EVENTS,
                    LoggingConfigName.TRAP_AUDIT_RUNTIME_EVENTS,
                    LoggingConfigName.TRAP_SYSTEM_EVENTS
            };
            // Event lists are checked for type only, and an empty or null list passes.
            for (int i=0; i<eventNames.length; i++) {
                currentName = eventNames[i];
                // This cast checks only that the value is a List. Any other type gives a data-type
                // error.
                List<String> value = (List<String>) values.get(currentName);
                if (value != null) {
                    if (value.size() > 0) {
                        for (int j=0; j<value.size(); j++) {
                            // Assigning each element to a String makes the runtime check its type,
                            // so a list holding an Integer fails with a data-type error.
                            String key = value.get(j);
                            // no validation
                        }
                    }
                }
            }
            
            // validate syslog host
            String[] syslogHostNmes = {
                    LoggingConfigName.ADMIN_SYSLOG_HOST,
                    LoggingConfigName.RUNTIME_SYSLOG_HOST,
                    LoggingConfigName.SYSTEM_SYSLOG_HOST
            };
            // Syslog hosts are checked for type only: a present value must be a String, with no
            // format rule.
            for (int i=0; i<syslogHostNmes.length; i++) {
                currentName = syslogHostNmes[i];
                String value = (String) values.get(currentName);
                // no validation
            }
            
            // validate syslog facility
            String[] syslogFacilityNames = {
                    LoggingConfigName.ADMIN_SYSLOG_FACILITY,
                    LoggingConfigName.RUNTIME_SYSLOG_FACILITY,
                    LoggingConfigName.SYSTEM_SYSLOG_FACILITY
            };
            // Syslog facility has only a lower bound. Any Integer from 0 upward passes, and
            // negative values fail.
            for (int i=0; i<syslogFacilityNames.length; i++) {
                currentName = syslogFacilityNames[i];
                Integer value = (Integer) values.get(currentName);
                if (value != null) {
                    int facility = value;
                    if (facility < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName, "INVALID_CONFIGURATION_VALUE", 
                                new String[] {currentName});
                    }
                }
            }
            
            // validate layout
            String[] logLayoutNames = {
                    LoggingConfigName.AUDIT_ADMIN_LAYOUT,
                    LoggingConfigName.AUDIT_RUNTIME_LAYOUT,
                    LoggingConfigName.SYSTEM_LAYOUT,
                    LoggingConfigName.TRACE_LAYOUT,
                    LoggingConfigName.ADMIN_SYSLOG_LAYOUT,
                    LoggingConfigName.RUNTIME_SYSLOG_LAYOUT,
                    LoggingConfigName.SYSTEM_SYSLOG_LAYOUT
            };
            // Both file and syslog layouts are checked for type only: a present value must be a
            // String.
            for (int i=0; i<logLayoutNames.length; i++) {
                currentName = logLayoutNames[i];
                String value = (String) values.get(currentName);
                // no validation
            }            
            
        } catch (ClassCastException e) {
            // Turns a cast failure in any group above into an error with code
            // "INVALID_CONFIGURATION_DATA_TYPE" and the key held in currentName. This lets callers
            // tell a wrong type from an out-of-range value.
            throw new InvalidConfigurationException("Invalid data type for config " + currentName, "INVALID_CONFIGURATION_DATA_TYPE", 
                    new String[] {currentName});
        }        
    }

}
