package com.rsa.command;

import com.rsa.common.SystemException;

import java.util.HashMap;
import java.util.Properties;

/**
 * 
 * A CommandTargetPolicy is a singleton 
 * that decides, for a request to evaluate a command, which
 * command target is to be used for that evaluation, based on
 * the group the command is registered in.
 * <p>The default CommandTarget is a LocalTarget, which means that commands
 * are evaluated within the local VM.
 *
 */
public final class CommandTargetPolicy {
//////////////////////////////////////////////////////////////////////////////

    /**
     * Version of this class for serialization purposes.
     */
    private static final long serialVersionUID = 1L;

//////////////////////////////////////////////////////////////////////////////
           
    private CommandTargetPolicy() {
    }

    /**
     * The default command target.  This can be set through a call to
     * setDefaultCommandTarget().
     */
    private static CommandTarget        defaultTarget   = new LocalTarget( null );
    /**
     * Both maps start null and are created on first registration; every read checks for null
     * first, so an unconfigured policy routes every command to the default target.
     */
    private static HashMap<String,CommandTarget>
                                        policies        = null;
    /**
     * Maps a command class name to its group name; a command with no entry here always gets the
     * default target.
     */
    private static Properties           groupInfo       = null;

    
// PUBLIC METHODS
//////////////////////////////////////////////////////////////////////////////
    

    /**
     * Determines and returns the server target to use when evaluating
     * an instance of the given TargetableCommand.  If a policy is
     * registered for the group of the command's class, then that
     * target is returned.  If no policy is available for the given
     * arguments, then the default target is returned.
     *
     * @param   cmd     the command instance to be evaluated
     *
     * @return                  the server target to use for evaluation
     */
    static public CommandTarget getCommandTarget( TargetableCommand cmd ) {
        // A null command is passed on as a null name, which yields the default target rather than
        // a NullPointerException.
        return getCommandTarget( cmd == null ? null : cmd.getClass().getName() );
    }
    
    /**
     * Returns the server-target to use when evaluating an instance of
     * a command with the given name.  If no member group is available
     * for the given command name, or if no policy is available for the
     * specified group, then the default target is returned.
     *
     * @param   commandName     the name of the command to be evaluated
     *
     * @return                  the server target to use for evaluation
     */
    static public CommandTarget getCommandTarget( String commandName ) {
        
        // These reads are not synchronized, unlike the writers, so a lookup racing with reset() or
        // a first registration can see either the old or the new state.
        if( policies == null || groupInfo == null || commandName == null )
            return defaultTarget;
            
        // The lookup is keyed by the fully qualified class name, so a group must be registered
        // under getClass().getName(), not a simple name.
        String group = groupInfo.getProperty( commandName );
        if( group == null )
            return defaultTarget;
            
        // A group that has members but no registered target, or whose target was registered as
        // null, falls back to the default target.
        CommandTarget target = policies.get( group );
        return target == null ? defaultTarget : target;
    }
    
    /**
     * Returns a string representing the group that the given command belongs
     * to.  This can be used by an external client to determine which policy
     * set applies.
     *
     * @param   cmd     the command to inspect
     *
     * @return              the group or null if not assigned to any group
     */
    static public String getCommandGroupName( TargetableCommand cmd ) {
        // A null command has no group; without this check getClass() would throw.
        if( cmd == null )
            return null;
        return groupInfo == null ? null 
                                 : groupInfo.getProperty( cmd.getClass().getName() );
    }
    
    /**
     * Returns a string representing the group that a command belongs
     * to.  This can be used by an external client to determine which policy
     * set applies.
     *
     * @param   commandName     the name of the command to inspect
     *
     * @return              the group or null if not assigned to any group
     */
    static public String getCommandGroupName( String commandName ) {
        // Properties.getProperty throws on a null key, so a null name here fails once any member
        // has been registered.
        return groupInfo == null    ? null 
                                    : groupInfo.getProperty( commandName );
    }

    
    /**
     * The given command name will be inspected and a cacheable object
     * will be created for the target that the policies associate with it.
     * The command name is used instead of a command instance.
     *
     * @param   commandName the command to be evaluated
     * @return          a cacheable representation of that server-target 
     *                  appropriate for the given command name
     * @throws  SystemException 
     *                  if target policy has a problem
     */
    static public CommandTarget getCacheableCommandTarget( String commandName )
                                                        throws SystemException {
        // The policy only chooses the target; any SystemException comes from the chosen target's
        // generateCacheableTarget().
        return getCommandTarget( commandName ).generateCacheableTarget();
    }


    /**
     * Sets the default command target.  This default target is returned
     * by getCommandTarget() if there is no other matching policy.
     * A null target is ignored.
     *
     * @param   target  the default command target to use
     */
    public static synchronized void setDefaultCommandTarget( CommandTarget target ) {

        // Ignoring null keeps the invariant that defaultTarget is never null, which every lookup
        // above relies on as its final fallback.
        if( target == null )
            return;

        defaultTarget = target;
    }

    /**
     * Register a server-target for evaluating commands in the specified
     * group. If a previous entry for the same group is found, then it 
     * will be clobbered <b><i>without warning</i></b>.
     *
     * @param group     the group name
     * @param cT        the command-target for commands of that group
     *                  (null targets will be substituted with the default
     *                  target)
     */
    public static synchronized void registerCommandTarget( 
                                    String group, 
                                    CommandTarget cT ) {
        // Lazily created so that reset() can drop all policies by nulling the map.
        if( policies == null )
            policies = new HashMap<String,CommandTarget>();
        // A null cT is stored as is; getCommandTarget treats that entry as missing and returns the
        // default target.
        policies.put( group, cT );
    }
    
    /**
     * Registers command 'commandName' as a member of group 'group'.
     * If a previous entry is found for the given command, then its
     * group will be replaced.
     *
     * @param   commandName the name of the command 
     * @param   group       the group-name to which it's registering the
     *                          command
     */
    public static synchronized void registerGroupMember(   String commandName, 
                                                    String group ) {
        
        // Properties is a Hashtable, so setProperty throws on a null name or group.
        if( groupInfo == null )
            groupInfo = new Properties();
        groupInfo.setProperty( commandName, group );
    }
    
    /**
     * Removes all mappings from the command target policy manager, so that
     * every command falls back to the default target.
     */
    public static synchronized void reset() {
        // Only the group and policy maps are cleared; a default target set earlier stays in
        // effect.
        policies    = null;
        groupInfo   = null;
    }

}
