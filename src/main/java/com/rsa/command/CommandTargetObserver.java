package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.ims.command.CommandExecutionListener;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * CommandTargetObserver class which notifies a listener before a command
 * is executed on the delegate target.
 * 
 */
public class CommandTargetObserver extends CommandTarget {
  /** The delegate target for this monitor target. */
  private CommandTarget delegateTarget;

  /** The listener of the monitor target, called back when command is executed. */
  private CommandExecutionListener listener;

  /** The target name for the monitor target, passed to the listener. */
  private String targetName;
  
  /**
   * Constructor for a command target observer.
   * 
   * @param delegateTarget
   *          not null
   * @param listener
   *          not null
   * @param name
   *          not null
   */
  public CommandTargetObserver(CommandTarget delegateTarget, CommandExecutionListener listener, String name) {
    
    // All three arguments are required because executeCommand and generateCacheableTarget
    // dereference them without checks.
    if (delegateTarget == null) {
      throw new IllegalArgumentException("delegateTarget must not be null");
    }
    if (listener == null) {
      throw new IllegalArgumentException("listener must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("name must not be null");
    }
    
    this.delegateTarget = delegateTarget;
    this.listener = listener;
    this.targetName = name;
  }

  @Override
  protected TargetableCommand executeCommand(TargetableCommand command) throws CommandException, SystemException {
    // The listener is notified before delegation; if it throws, the command is never executed.
    listener.beforeExecute(command, targetName);    
    return delegateTarget.executeCommand(command); 
  }

  @Override
  public CommandTarget generateCacheableTarget() throws SystemException {
    // Wraps a cacheable copy of the delegate with the same listener and name, so the observation
    // survives caching.
    return new CommandTargetObserver(delegateTarget.generateCacheableTarget(), listener, targetName);
  }

  @Override
  public int hashCode() {
    // Built from the same three fields that equals compares, which keeps equal observers hashing
    // alike.
    final int prime = 277;
    HashCodeBuilder builder = new HashCodeBuilder(7, prime);
    builder.append(delegateTarget).append(listener).append(targetName);
    return  builder.toHashCode();
  }

  @Override
  public boolean equals(Object that) {
    // An instanceof check rather than a class comparison, so a subclass instance can equal a plain
    // observer.
    if (! (that instanceof CommandTargetObserver)){
      return false;
    }
    if (this==that){
      return true;
    }
    CommandTargetObserver rhs = (CommandTargetObserver) that;  
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(delegateTarget, rhs.delegateTarget);
    builder.append(listener, rhs.listener);
    builder.append(targetName, rhs.targetName);
    return builder.isEquals();
  }
   
}
