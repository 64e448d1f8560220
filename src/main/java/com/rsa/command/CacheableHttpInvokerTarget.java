/*
 * Sends each command to one fixed command server, passing the current RSAPrincipal's session id,
 * or null for any other principal. Because its only state is a final server reference, the target
 * serves as its own cacheable copy.
 */
package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.Serializable;
import java.security.Principal;

/**
 * <p>
 * The target dispatches commands to a given <code>CommandServer</code>.
 * </p>
 */
class CacheableHttpInvokerTarget extends CommandTarget implements Serializable {
  /** The serial version id. */
  private static final long serialVersionUID = 20080623L;

  /** The command server to which commands are dispatched. */
  private final CommandServerInterface commandServer;

  CacheableHttpInvokerTarget() {
    this.commandServer = null;
  }

  CacheableHttpInvokerTarget(CommandServerInterface commandServer) {
    this.commandServer = commandServer;
  }

  @Override
  protected TargetableCommand executeCommand(TargetableCommand cmd) throws CommandException, SystemException {
    // The session id comes from the principal of the current security context; a null principal
    // fails the instanceof test and takes the null-session branch.
    Principal p = SecurityContext.getCurrentPrincipal();
    if (p instanceof RSAPrincipal) {
    RSAPrincipal rp = (RSAPrincipal) p;
    String sessionId = rp.getSessionID();
    // Calls go through getCommandServer() rather than the field, so a subclass that overrides the
    // getter chooses the server.
    return getCommandServer().executeCommand(sessionId, cmd);
    } else {
      return getCommandServer().executeCommand(null, cmd);
    }
  }

  @Override
  public CommandTarget generateCacheableTarget() throws SystemException {
    return this;
  }

  /**
   * @return Returns the commandServer.
   */
  protected CommandServerInterface getCommandServer() {
    return commandServer;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("CacheableHttpInvokerTarget [");
    sb.append("commandServer=");
    sb.append(commandServer);
    sb.append(']');
    return sb.toString();
  }
}
