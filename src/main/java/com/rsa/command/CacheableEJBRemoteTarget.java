package com.rsa.command;

import java.io.Serializable;

import javax.naming.NamingException;

/**
 * A wrapper of <code>CommandServer</code> instance. It caches <code>CommandServer</code> instance
 * and dispatch commands to the server instance.
 * <p>
 * The class is not normally constructed directly, but obtained through secondary targets of other
 * targets.
 */
final class CacheableEJBRemoteTarget extends EJBRemoteTargetBase implements Serializable {
  /**
   * Version of the class.
   */
  private static final long serialVersionUID = 20081017L;

  /**
   * The <code>CommandServer</code> to which commands are dispatched.
   */
  private final CommandServerInterface cs;

  /**
   * Create an instance using the command server and settings of the given target.
   */
  CacheableEJBRemoteTarget(EJBRemoteTargetBase target) throws NamingException {
    // The server is resolved once here with purge false and then reused for the life of this
    // target, so a stale server is never looked up again.
    this.cs = target.getCommandServer(false);
    // Retry count, subject, context factory and security context are copied so the cached target
    // behaves like its source.
    this.setNumberOfRetry(target.getNumberOfRetry());
    this.setSubject(target.getSubject());
    this.setContextFactory(target.getContextFactory());
    this.setSecurityContext(target.getSecurityContext());
  }

  @Override
  protected CommandServerInterface getCommandServer(boolean purge) throws NamingException {
    // The purge flag is ignored; this target always returns the server captured at construction.
    return this.cs;
  }

  /**
   * Generate a secondary target by returning this instance.
   * 
   * @return this instance.
   */
  @Override
  public CommandTarget generateCacheableTarget() {
    // Already cacheable, so no further copy is made.
    return this;
  }

  /**
   * Generate string representation of this instance.
   * 
   * @return string representation of this instance.
   */
  @Override
  public String toString() {
    return new StringBuilder().append("CacheableEJBRemoteTarget").append('[').append("CommandServer").append('=')
        .append(this.cs).append(']').toString();
  }
}
