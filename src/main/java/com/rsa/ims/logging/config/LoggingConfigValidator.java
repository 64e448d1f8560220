/*
 * Checks the values of the ims.logging configuration section before they are used, throwing
 * InvalidConfigurationException on the first bad entry. Keys are grouped by kind, and each group
 * is walked in its own loop. A key missing from the map (null value) is accepted in every group.
 * Some groups are range-checked. Others are only cast, so they catch values of the wrong Java
 * type. Any ClassCastException from any group is turned into a data-type error naming the key
 * being read, which is why each loop stores the key in currentName before casting.
 */
package com.rsa.ims.logging.config;

import com.rsa.common.InvalidConfigurationException;
import com.rsa.ims.configuration.ConfigValidator;

import java.util.List;
import java.util.Map;

public class LoggingConfigValidator implements ConfigValidator
{
	
	/**
	 * The same string is the prefix of every key checked in validate.
	 */
	public String getSectionName() {
		return "ims.logging";
	}

	public void validate(String instance, Map<String, Object> values) throws InvalidConfigurationException 
	{
		// Set before every cast so the catch block can report which key had the wrong type. Null
		// would appear only if the exception came before the first key was read.
		String currentName = null;

		try 
		{
		    // Datastore keys accept only the exact strings "database" or "file". For example,
		    // "Database" or "db" throws INVALID_CONFIGURATION_VALUE.
		    String names[] = new String[] {
		        "ims.logging.audit.admin.datastore",
		        "ims.logging.audit.runtime.datastore",
		        "ims.logging.system.datastore"
		    };
		    
		    for(int i=0; i<names.length; i++) {
		        currentName = names[i];
    			String s = (String) values.get(currentName);
    			if (s != null && !"database".equals(s) && !"file".equals(s))
    				throw new InvalidConfigurationException("Invalid value for config " + currentName,
    						"INVALID_CONFIGURATION_VALUE", new String[] {currentName});
    				
    		}
		    
		    // File names may be absent but not zero-length. A String of length 0 is rejected,
		    // while any non-empty text passes unchecked.
		    names = new String[] {
		        "ims.logging.audit.admin.file.name",
		        "ims.logging.audit.runtime.file.name",
		        "ims.logging.system.file.name",
		        "ims.logging.trace.file.name"
		    };
		    
		    for(int i=0; i<names.length; i++) {
		        currentName = names[i];
		        String s = (String) values.get(currentName);
		        if (s != null && s.length() == 0)
		            throw new InvalidConfigurationException("Invalid value for config " + currentName,
		                                                    "INVALID_CONFIGURATION_VALUE", new String[] {currentName});
		    	
		    }

            // Rotation types must lie in 0..2 inclusive. For example, 2 passes, while 3 and -1
            // both throw.
            names = new String[] {
                "ims.logging.audit.admin.file.rotation_type",
                "ims.logging.audit.runtime.file.rotation_type",
                "ims.logging.system.file.rotation_type",
                "ims.logging.trace.file.rotation_type"
            };
            
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                // The value must be an Integer object. A Long or a String such as "1" fails this
                // cast and is reported as INVALID_CONFIGURATION_DATA_TYPE rather than as a range
                // error.
                Integer v = (Integer)values.get(currentName);
		        if(v != null) {
		            int type = v.intValue();
		            if( type > 2 || type < 0) {
	                    throw new InvalidConfigurationException("Invalid value for config " + currentName,
		                        "INVALID_CONFIGURATION_VALUE", new String[] {currentName});
		            }
		        }
            }
            
            // Rotation sizes must lie in 0..10240 inclusive. 10240 passes and 10241 throws.
            names = new String[] {
                "ims.logging.audit.admin.file.rotation_size",
                "ims.logging.audit.runtime.file.rotation_size",
                "ims.logging.system.file.rotation_size",
                "ims.logging.trace.file.rotation_size"};            
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                Integer v = (Integer)values.get(currentName);
                if(v != null) {
                    int size = v.intValue();
                    if (size > 10240 || size < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName,
                                                                "INVALID_CONFIGURATION_VALUE", new String[] {currentName});
                    }
                }
            }

            // Rotation schedules must lie in 0..5 inclusive.
            names = new String[] {
                "ims.logging.audit.admin.file.rotation_schedule",
                "ims.logging.audit.runtime.file.rotation_schedule",
                "ims.logging.system.file.rotation_schedule",
                "ims.logging.trace.file.rotation_schedule"};            
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                Integer v = (Integer)values.get(currentName);
                if(v != null) {
                    int sche = v.intValue();
                    if(sche > 5 || sche < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName,
                                                                "INVALID_CONFIGURATION_VALUE", new String[] {currentName});
                    }
                }
            }

            // Max backup indexes must lie in 0..10000 inclusive. Zero is allowed.
            names = new String[] {
                "ims.logging.audit.admin.file.max_backup_index",
                "ims.logging.audit.runtime.file.max_backup_index",
                "ims.logging.system.file.max_backup_index",
                "ims.logging.trace.file.max_backup_index"
            };
            
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                Integer v = (Integer)values.get(currentName);
                if(v != null) {
                    int index = v.intValue();
                    if(index > 10000 || index < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName,
                                                                "INVALID_CONFIGURATION_VALUE", new String[] {currentName});
                    }
                }
            }
            
            names = new String[] {
                "ims.logging.audit.admin.use_os_logger",
                "ims.logging.audit.runtime.use_os_logger",
                "ims.logging.system.use_os_logger"
            };
            
            // No value is checked here. The Boolean cast alone rejects any non-Boolean value
            // through the ClassCastException handler.
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                Boolean b = (Boolean)values.get(currentName);
            }
            
            // Seven level keys, including the trap levels, share the range 0..4 inclusive. For
            // example, 4 passes and 5 throws.
            names = new String[] {
                "ims.logging.level.audit.admin",
                "ims.logging.level.audit.runtime",
                "ims.logging.level.system",
                "ims.logging.level.trace",
                "ims.logging.level.trap.audit.admin",
                "ims.logging.level.trap.audit.runtime",
                "ims.logging.level.trap.system"
            };
            
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                Integer v = (Integer)values.get(currentName);
                if(v != null) {
                    int level = v.intValue();
                    if(level > 4 || level < 0) {
                        throw new InvalidConfigurationException("Invalid value for config " + currentName,
                                                                "INVALID_CONFIGURATION_VALUE", new String[] {currentName});
                    }
                }
            }
            
            names = new String[] {
                "ims.logging.audit.admin.events",
                "ims.logging.audit.runtime.events",
                "ims.logging.system.events",
                "ims.logging.trap.audit.admin.events",
                "ims.logging.trap.audit.runtime.events",
                "ims.logging.trap.system.events"
            };
            
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                // The generic cast is unchecked, so it only proves the value is a List. Element
                // types are checked below.
                List<String> v = (List<String>)values.get(currentName);
                if(v != null && v.size() > 0) {
                    for(int j=0; j<v.size(); j++) {
                        // Assigning each element to a String forces a runtime cast. A list
                        // holding, say, an Integer therefore fails as a data-type error. Empty
                        // lists skip this loop.
                        String str = v.get(j);
                    }
                }
            }
            
            names = new String[] {
                "ims.logging.audit.admin.syslog_host",
                "ims.logging.audit.runtime.syslog_host",
                "ims.logging.system.syslog_host"
            };
            
            // Syslog hosts are only checked to be Strings. Their content is not examined.
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                String v = (String)values.get(currentName);
            }
            
            names = new String[] {
                "ims.logging.audit.admin.syslog_facility",
                "ims.logging.audit.runtime.syslog_facility",
                "ims.logging.system.syslog_facility"
            };
            
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                Integer facility = (Integer)values.get(currentName);
                // Facilities have only a lower bound. Any non-negative Integer passes, and -1
                // throws.
                if(facility != null && facility.intValue() < 0) {
                    throw new InvalidConfigurationException("Invalid value for config " + currentName,
                                                            "INVALID_CONFIGURATION_VALUE", new String[] {currentName});
                }
            }
            
            names = new String[] {
                "ims.logging.audit.admin.file.layout",
                "ims.logging.audit.runtime.file.layout",
                "ims.logging.system.file.layout",
                "ims.logging.trace.file.layout",
                "ims.logging.audit.admin.syslog_layout",
                "ims.logging.audit.runtime.syslog_layout",
                "ims.logging.system.syslog_layout"
            };
            
            // Layout keys, for both file and syslog output, are only checked to be Strings.
            for(int i=0; i<names.length; i++) {
                currentName = names[i];
                String v = (String)values.get(currentName);
            }
            
		} catch (ClassCastException cce) {
			// A separate error code, INVALID_CONFIGURATION_DATA_TYPE, distinguishes a wrong type
			// from an out-of-range value, which uses INVALID_CONFIGURATION_VALUE.
			throw new InvalidConfigurationException("Invalid data type for config " + currentName,
					"INVALID_CONFIGURATION_DATA_TYPE", new String[] {currentName});
		}

	}
	
}
