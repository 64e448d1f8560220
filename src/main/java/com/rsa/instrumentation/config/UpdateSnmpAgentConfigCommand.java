/*
 * Command that writes an SNMP agent configuration for one instance ID through the
 * "SnmpAgentConfigHelper" bean. If primaryId is set, performExecute first reads that instance's
 * configuration. It then copies the primary's auth and privacy keys into the new configuration
 * wherever the new one marks a key as set but holds null, which is the shape
 * LookupSnmpAgentConfigCommand returns. Both IDs are parsed as GUIDs and passed on in their string
 * form. Helper and parsing exceptions are rethrown as command-layer exceptions, and the command
 * returns no result.
 */
package com.rsa.instrumentation.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class UpdateSnmpAgentConfigCommand extends TargetableCommand {
	
	// attributes

	private static final long serialVersionUID = -4685358262902511959L;
	
	// instance ID
	private String instanceId;
	
	// SNMP agent configuration
	private SnmpAgentConfigDTO snmpAgentConfig = null;
	
	// instance ID of the configuration whose keys fill in set but missing keys
	private String primaryId;
	
	// public
	
	/**
	 * Standard constructor.
	 */
	public UpdateSnmpAgentConfigCommand() {
		
		
	}
	
	/**
	 * Creates the command for the given instance ID and configuration.
	 * <p>
	 * @param instanceId instance ID of the SNMP agent
	 * @param snmpAgentConfig SNMP agent configuration to set
	 */
	public UpdateSnmpAgentConfigCommand(String instanceId, SnmpAgentConfigDTO snmpAgentConfig) {

		// Both arguments are required here, though the no-argument constructor and the setters can
		// leave either one null. isReadyToCallExecute and performExecute catch that case.
		if (instanceId == null) {
			throw new IllegalArgumentException ("No instance ID specified");
		}
		if (snmpAgentConfig == null) {
			throw new IllegalArgumentException ("No SNMP agent configuration object specified");
		}
		
		this.instanceId = instanceId;
		this.snmpAgentConfig = snmpAgentConfig;
	}

	/**
	 * @return the instanceId
	 */
	public String getInstanceId() {
	
		return instanceId;
	}

	/**
	 * @param instanceId the instanceId to set
	 */
	public void setInstanceId(String instanceId) {
	
		this.instanceId = instanceId;
	}

	/**
	 * @param snmpAgentConfig the snmpAgentConfig to set
	 */
	public void setSnmpAgentConfig(SnmpAgentConfigDTO snmpAgentConfig) {
	
		this.snmpAgentConfig = snmpAgentConfig;
	}

	/**
	 * @return the primaryId
	 */
	public String getPrimaryId() {
	
		return primaryId;
	}

	/**
	 * @param primaryId the primaryId to set
	 */
	public void setPrimaryId(String primaryId) {
	
		// This is optional. When it is null, the configuration is written with its keys exactly as
		// given.
		this.primaryId = primaryId;
	}
	
	/**
	 * @return the snmpAgentConfig
	 */
	public SnmpAgentConfigDTO getSnmpAgentConfig() {
	
		return snmpAgentConfig;
	}
	
	@Override
	public void reset() {

		// Only the configuration is cleared, and instanceId and primaryId keep their values. The
		// command is not ready again until a new configuration is set.
		this.snmpAgentConfig = null;
	}

	@Override
	public void execute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidConfigurationException,
			InvalidArgumentException, CommandException, SystemException {
		
		super.execute();		
	}

	@Override
	public void execute(CommandTarget cmdTarget)
			throws InsufficientPrivilegeException, DataNotFoundException,
				InvalidConfigurationException, InvalidArgumentException,
				CommandException, SystemException {
		
		super.execute(cmdTarget);		
	}

	/**
	 * Returns <code>true</code> if instanceId and snmpAgentConfig are not null, else <code>false</code>
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		
		if (instanceId == null || snmpAgentConfig == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected boolean hasReturnResult() {
		
		// Nothing is copied back to the caller, because writing through the helper is the
		// command's only effect.
		return false;
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidConfigurationException, InvalidArgumentException {
		
		// This repeats the readiness rules so that a missing field is reported as an
		// InvalidArgumentException with the code INSUFFICIENT_DATA.
		if (instanceId == null) {
            throw new InvalidArgumentException("No instance ID specified", "INSUFFICIENT_DATA");
		}				
		if (snmpAgentConfig == null) {
            throw new InvalidArgumentException("No agent configuration specified", "INSUFFICIENT_DATA");
		}
		
		try {

			SnmpAgentConfigHelper snmpAgentConfigHelper = (SnmpAgentConfigHelper)ComponentUtils.getBean("SnmpAgentConfigHelper");
			
			// Example: a DTO has isAuthKeySet true and authKey null, and the stored primary
			// configuration holds auth key K, so the DTO is saved with authKey K. A DTO that
			// carries its own authKey keeps it, and one with isAuthKeySet false is left untouched.
			if (primaryId != null) {
				
				// The primary configuration is read before anything is written. A primary lookup
				// that fails, or a primary ID that cannot be parsed, aborts the whole update.
				SnmpAgentConfigDTO primaryCfg = snmpAgentConfigHelper.getConfig(GUID.parse(primaryId).toString());
				if (snmpAgentConfig.isAuthKeySet() && snmpAgentConfig.getAuthKey() == null) {
					// The DTO passed in is changed in place, so the caller's object also ends up
					// holding the filled-in key.
					snmpAgentConfig.setAuthKey(primaryCfg.getAuthKey());
				}
				if (snmpAgentConfig.isPrivKeySet() && snmpAgentConfig.getPrivKey() == null) {
					snmpAgentConfig.setPrivKey(primaryCfg.getPrivKey());
				}				
			}
			
			// The instance ID is parsed only here, after the primary lookup, so an unparsable
			// instance ID is reported only once the primary lookup has succeeded.
			snmpAgentConfigHelper.setConfig(GUID.parse(instanceId).toString(), 
					  						   								   snmpAgentConfig);
			
		} catch (com.rsa.common.InsufficientPrivilegeException exception) {
			// Each checked exception from com.rsa.common is wrapped in the command-layer type of
			// the same name. The GUID case keeps only the message and tags it INVALID_GUID.
			throw new InsufficientPrivilegeException(exception);
		} catch (com.rsa.common.DataNotFoundException exception) {
			throw new DataNotFoundException(exception);
		} catch (com.rsa.common.InvalidConfigurationException exception) {
			throw new InvalidConfigurationException(exception);
		} catch (GUID.UnknownGUIDTypeException exception) {
            throw new InvalidArgumentException (exception.getMessage(), "INVALID_GUID");
		}
		
	}

}
