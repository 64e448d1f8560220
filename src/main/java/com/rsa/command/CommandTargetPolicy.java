package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.ims.common.MapThreadLocal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class that contains the target policies that are to be used when executing commands.
 * The policies are combinations of commands, groups containing commands and the target object for them.
 *
 */
public final class CommandTargetPolicy {
	/**
	 * Has no effect because the class does not implement Serializable.
	 */
	private static final long serialVersionUID = 1L;

  /**
   * A R/W lock used to protect fast-access to defaultTarget, policies and groups.
   */
  private static ReadWriteLock policiesLock = new ReentrantReadWriteLock();
  
  /**
   * The default command target, of course.
   */
  private static CommandTarget defaultTarget = new LocalTarget(null);

  /**
   * A thread-local variable holding the active command target of each thread.
   */
  private static MapThreadLocal<CommandTarget> activeTarget = new MapThreadLocal<CommandTarget>() {
    // Runs on a thread's first get, taking the default under the read lock; the thread then keeps
    // that value even after setDefaultCommandTarget changes it.
    @Override
    protected CommandTarget initialValue() {
      // initialValue can run while getCommandTarget already holds the read lock on the same
      // thread. ReentrantReadWriteLock read locks are reentrant, so this does not block.
      CommandTargetPolicy.policiesLock.readLock().lock();
      try {
        return CommandTargetPolicy.defaultTarget;       
      } finally {
        CommandTargetPolicy.policiesLock.readLock().unlock();        
      }
    }
  };
  
  /**
   * Map containing the CommandTarget policies.  
   * These map target names to CommandTarget objects.
   */
  private static Map<String, CommandTarget> policies = null;
  
  /**
   * Map containing the groups and their command members.
   */
  private static Map<String, String> groups = null;
  
	
  /**
   * private constructor to prevent instantiation.
   */
  private CommandTargetPolicy() {
    
  }
  
  /**
   * Get the command target used to execute the given command according to policies.
   * <br/>
   * The target used to execute the command will be the default command target unless the command policy defined with a server policy.
   *
   * @param tc the command for which the command target needs running.
   * @return the command target to be used to execute the command.
   */
  public static CommandTarget getCommandTarget(TargetableCommand tc) {
    // A null command maps to a null name, which getCommandTarget(String) answers with the thread's
    // active target.
    return getCommandTarget(tc == null ? null : tc.getClass().getName());
  }
  
  /**
   * Get the command target used to for the task of a given command named <code>tcname</code>, or the default command target returned by
   * {@link #getDefaultCommandTarget}. The command can grouped strategies for finding the corresponding command target is executed as follows
   * <ol>
   * <li>get the name of the group in which the command is, if there is associated group</li>
   * <li>find the command target for the group</li>
   * </ol>
   * @param tcname name of the command for which the command target needs running.
   * @return command target to be used to execute the command of <code>tcname</code>.
   */
  public static CommandTarget getCommandTarget(String tcname) {
  	// Reads policies and groups under the read lock, so a concurrent register call or reset is
  	// never seen partway through.
  	policiesLock.readLock().lock();
  	try {
  	// A lookup needs both maps. If only registerCommandTarget or only registerGroupMember has been
  	// called, every command gets the thread's active target.
  	if(policies == null || groups == null || tcname == null)
  		return getDefaultCommandTarget();
  	
  	// A command resolves through two steps, command name to group and then group to target; a miss
  	// at either step falls back to the thread's active target.
  	String group = groups.get(tcname);
  	if(group == null)
  		return getDefaultCommandTarget();
  
  	// A missing group and a group registered with a null target both read as null here, so both
  	// fall back.
  	CommandTarget ct = policies.get(group);
  	if(ct == null)
    	return getDefaultCommandTarget();
	  
  	return ct;
  	} finally {
  	  policiesLock.readLock().unlock();
  	}
  }
  
  
  /**
   * Get the command group name used to for the task of a given command <code>tc</code>.
   * @param tc the command of which the command group name is to get.
   * @return group name of the command.
   */
  public static String getCommandGroupName(TargetableCommand tc) {
    // A null command has no group.
    if(tc == null)
		  return null; 
    return getCommandGroupName(tc.getClass().getName());
  }

  /**
   * Get the command group name used to for the task of a given command named <code>cmdName</code>.
   * @param cmdName name of the command of which the command group name is to get.
   * @return group name of the command.
   */
  public static String getCommandGroupName(String cmdName) {
    policiesLock.readLock().lock();
    try {
      // Null until the first registerGroupMember call, or after reset.
      return groups == null ? null : groups.get(cmdName);
    } finally {
      policiesLock.readLock().unlock();    
    }
  }
  
  /**
   * Get a cacheable copy of the command target used for the given command named <code>tcname</code>, as found by
   * {@link #getCommandTarget(String)}.
   * @param tcname name of the command for which the command target needs running.
   * @return cacheable command target to be used to execute the command of <code>tcname</code>.
   * @throws SystemException
   */
  public static CommandTarget getCacheableCommandTarget(String tcname) throws SystemException {
  	// With no matching policy, this is the calling thread's active target rather than a shared
  	// one.
  	CommandTarget ct = getCommandTarget(tcname);
  	// Throws NullPointerException if a group was registered with a null target.
  	return ct.generateCacheableTarget();
  }
  
  /**
   * Get the default command target.
   * @return the default command target.
   */
  public static CommandTarget getDefaultCommandTarget() {
    // Returns the thread's active target, which setActiveCommandTarget may have overridden; it is
    // not the shared default field.
    return activeTarget.get();
  }

  /**
   * Set the default command target. 
   * The command target is applied to all commands that do not match a registered policy.
   * @param dt the candidate default command target.
   */
  public static void setDefaultCommandTarget(CommandTarget dt) {
    // A null argument is ignored. Threads that already read their active target keep the old one.
    policiesLock.writeLock().lock();
    try {
      if(dt != null) {
        defaultTarget = dt;
      }
    }
    finally {
      policiesLock.writeLock().unlock();
    }
  }

  /**
   * Set the active command target. 
   * The command target overrides the default target of the current thread.
   * @param activeTarget the active command target to be set. 
   *    if the <code>activeTarget</code> is null, the default command target should be rolled in as the active command target.
   */
  public static void setActiveCommandTarget(CommandTarget activeTarget) {
    if (activeTarget == null) {
      // The default field is read here without the lock.
      CommandTargetPolicy.activeTarget.set(defaultTarget);     
    } else {
      // The override holds for this thread until it is set again. reset and
      // setDefaultCommandTarget do not clear it.
      CommandTargetPolicy.activeTarget.set(activeTarget);
    }
  }

  /**
   * Registers the Command Target needed when executing Commands that are part of the given group name.
   * @param groupName  Name of the group being registered.
   * @param ct Command Target that will be used when commands are to be executed.
   */
  public static void registerCommandTarget(String groupName, CommandTarget ct) {
    policiesLock.writeLock().lock();
    try {
      // Created lazily, so policies stay null until the first registration and lookups fall back
      // to the default.
      if(policies == null)
        policies = new HashMap<String, CommandTarget>();
      // Registering the same group again replaces its target. Commands already mapped to the group
      // follow the new target on their next lookup.
      policies.put(groupName, ct);
    }
    finally {
      policiesLock.writeLock().unlock();
    }
  }
  
  /**
   * Add the Command to the set of members for the specified group.
   * @param cmdName Name of the command to be added to the given group.
   * @param groupName Name of the group to which the command is to be added to.
   */
  public static void registerGroupMember(String cmdName, String groupName) {
    policiesLock.writeLock().lock();
    try {
      if(groups == null)
        groups = new HashMap<String, String>();
      // A command belongs to only one group; registering it again replaces its earlier group.
      groups.put(cmdName, groupName);
    }
    finally {
      policiesLock.writeLock().unlock();
    }
  }
  
  /**
   * Reset the group and policies maps. Does not affect the default target.
   */
  public static void reset() {
  	policiesLock.writeLock().lock();
  	try {
      // Lookups afterwards return the default target until registration happens again; per-thread
      // active targets are untouched.
      policies = null;
  		groups = null;
  	} finally {
  	  policiesLock.writeLock().unlock();
  	}
  }

}
