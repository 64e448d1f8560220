/*
 * Base for commands aimed at the console integration service bean; it supplies subclasses with the
 * current caller's session ID and a fixed command category.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.TargetableCommand;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

public abstract class ConsoleIntegrationServiceCmd extends TargetableCommand {
  public static final String SERVICE_BEAN_NAME = "ConsoleIntegrationService";

  protected String getSessionID() {
    // The current principal must be an RSAPrincipal, or this cast throws ClassCastException.
    return ( (RSAPrincipal) SecurityContext.getCurrentPrincipal()).getSessionID();
  }

  @Override
  protected byte getCmdCategory() {
    return 68;
  }

}
