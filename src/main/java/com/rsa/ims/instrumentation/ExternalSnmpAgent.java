/*
 * Declares configure, start and stop operations for an external SNMP agent.
 */
package com.rsa.ims.instrumentation;

public interface ExternalSnmpAgent {
  public void start();
  public void stop();
  public void configure();
}
