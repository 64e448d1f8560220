/*
 * Declares the contract of an SNMP agent: start and stop with a running check, SNMP v2 traps
 * including cold-start and test traps, trap-sink presence, uptime and configuration access.
 */
package com.rsa.ims.instrumentation;

import com.ireasoning.protocol.snmp.DefaultAgentConfig;
import com.ireasoning.protocol.snmp.SnmpTrap;

public interface SnmpAgent {

  public long getSysUpTimeWrapper();

  public void sendV2TrapWrapper(SnmpTrap trap, DefaultAgentConfig agentConfig);

  public void sendV2ColdStartTrapWrapper();

  public void start() throws Exception;

  public void stop();

  public boolean hasTrapSinksConfigured();

  public boolean isRunning();

  public void sendTestTrap();

  public DefaultAgentConfig getConfig();

  public long getLastConfigurationLoadTime();
}
