package com.rsa.ims.instrumentation;

/**
 * The server's bean "SnmpAgent": holds the SNMP agent that SnmpAgentFactoryBean makes, for the
 * commands that reach the agent through it (SendTrapCommand).
 */
public class SnmpAgentHolderImpl implements SnmpAgentHolder {

  /**
   * Volatile, so an agent set on one thread is visible to readers on others without locking.
   */
  private volatile SnmpAgent snmpAgent;

  public SnmpAgent getSnmpAgent() {
    return snmpAgent;
  }

  public void setSnmpAgent(SnmpAgent snmpAgent) {
    this.snmpAgent = snmpAgent;
  }
}
