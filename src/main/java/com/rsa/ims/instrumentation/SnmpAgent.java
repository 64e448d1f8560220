package com.rsa.ims.instrumentation;

import com.ireasoning.protocol.snmp.DefaultAgentConfig;

public interface SnmpAgent  {

	/**
	 * Start the SNMP agent.
	 *
	 * @throws Exception
	 */
	public void start() throws Exception;

	/**
	 *
	 * Stop the SNMP agent.
	 */
	public void stop();

	/**
	 * Determine if the SNMP agent is running.
	 *
	 * @return true if the agent is running.
	 */
	public boolean isRunning();

	/**
	 * Sends a trap for checking that the agent's trap destinations receive it.
	 */
	public void sendTestTrap();
	
    public DefaultAgentConfig getConfig();
    
    /**
     * Replaces the agent configuration object used by the agent.
     */
    public void setConfig(DefaultAgentConfig config);

	/**
	 * Returns the last time the configuration was loaded.
	 *
	 * @return the time the configuration was loaded.
	 */
	public long getLastConfigurationLoadTime();
	
}
