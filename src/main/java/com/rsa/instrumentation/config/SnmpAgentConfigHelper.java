package com.rsa.instrumentation.config;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;

/**
 * Reads and writes SNMP agent configurations by instance ID. Callers pass the ID as the string
 * form of a parsed GUID.
 */
public interface SnmpAgentConfigHelper {

	/**
	 * Retrieves the agent configuration for the given instance ID.
	 * <p>
	 * @param instanceId the instance ID of the SNMP agent
	 * @return The SNMP agent configuration for the specified instance.
	 * @throws DataNotFoundException if no SNMP agent configuration is 
	 * 		   found for the specified instance ID
	 * @throws InsufficientPrivilegeException if the user attempting to 
	 * 		   call this method is not authorized to do so
	 * @throws InvalidConfigurationException if the configuration 
	 * 		   is invalid
	 */
	public SnmpAgentConfigDTO getConfig(String instanceId)
		throws DataNotFoundException, InsufficientPrivilegeException, InvalidConfigurationException;
	
	/**
	 * Sets the agent configuration for the given instance ID.
	 * <p>
	 * @param instanceId the instance ID of the SNMP agent
	 * @param config the new SNMP agent configuration for the specified instance
	 * @throws DataNotFoundException if no SNMP agent configuration is 
	 * 		   found for the specified instance ID
	 * @throws InsufficientPrivilegeException if the user attempting to 
	 * 		   call this method is not authorized to do so
	 * @throws InvalidConfigurationException if the configuration object 
	 * 		   passed in is invalid
	 */
	public void setConfig(String instanceId, SnmpAgentConfigDTO config)
		throws DataNotFoundException, InsufficientPrivilegeException, InvalidConfigurationException;
}
