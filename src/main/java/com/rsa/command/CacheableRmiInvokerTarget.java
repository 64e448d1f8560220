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
class CacheableRmiInvokerTarget extends CommandTarget implements Serializable {
  /** The serial version id. */
  private static final long serialVersionUID = 20080623L;

  /** The command server to which commands are dispatched. */
  private final CommandServerInterface commandServer;

  /**
   * Leaves the server null, so executeCommand fails on an instance built this way.
   */
  CacheableRmiInvokerTarget() {
    this.commandServer = null;
  }

  CacheableRmiInvokerTarget(CommandServerInterface commandServer) {
    this.commandServer = commandServer;
  }

  @Override
  protected TargetableCommand executeCommand(TargetableCommand cmd) throws CommandException, SystemException {
    Principal p = SecurityContext.getCurrentPrincipal();
    // Stays null unless the current principal is an RSAPrincipal, in which case the server
    // receives no session id.
    String sessionId = null;
    if (p instanceof RSAPrincipal) {
    RSAPrincipal rp = (RSAPrincipal) p;
      sessionId = rp.getSessionID();
    }
    return getCommandServer().executeCommand(sessionId, cmd);
  }

  @Override
  public CommandTarget generateCacheableTarget() throws SystemException {
    // Holds only a fixed server reference, so the instance itself serves as its cacheable copy.
    return this;
  }

  /**
   * @return Returns the commandServer.
   */
  protected CommandServerInterface getCommandServer() {
    return commandServer;
  }
}
