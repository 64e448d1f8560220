/*
 * Holds a replaceable SnmpAgent reference through a getter and setter.
 */
package com.rsa.ims.instrumentation;

public interface SnmpAgentHolder {

  public SnmpAgent getSnmpAgent();

  public void setSnmpAgent(SnmpAgent snmpAgent);

}
