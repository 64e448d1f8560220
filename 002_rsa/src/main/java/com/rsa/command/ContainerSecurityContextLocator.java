package com.rsa.command;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Provides a way to retrieve the container security context for operation.
 */
public final class ContainerSecurityContextLocator {

    private ContainerSecurityContextLocator() {
        // Not instantiable
    }

    private static final Map<String, String>            WRAPPERS    
                                                            = new HashMap<String, String>();
    /**
     * The first successful call fixes the context; later calls return it whatever container name
     * they pass.
     */
    private static ContainerSecurityContext             context     = null;

    // Register all security context adapters
    static {
        WRAPPERS.put( "standalone", "com.rsa.command.ContainerSecurityContextAdapter" );
        WRAPPERS.put( "weblogic",   "com.rsa.command.WebLogicSecurityContextWrapper" );
        WRAPPERS.put( "websphere",  "com.rsa.command.ContainerSecurityContextAdapter" );
    }

    /**
     * The method will return the ContainerSecurityContext for the 
     * container.  Once created, the same instance is returned for
     * every call.
     * 
     * @param   containerName the name of the container to get context for
     * @return  The singleton for the current instance of ContainerSecurityContext.
     * @throws  IllegalArgumentException if the container name is not supported
     */
    public static final ContainerSecurityContext getContainerSecurityContext(
            String containerName ) {
        // Not synchronized, so two first calls can each create an instance; the last one stored
        // wins.
        if(context != null) return context;
        // Names match case-insensitively, e.g. "WebLogic" finds "weblogic"; a null name throws
        // NullPointerException.
        String wrapperClassName = WRAPPERS.get( containerName.toLowerCase() );
        if( wrapperClassName == null )
            throw new IllegalArgumentException( "Container name " + containerName
                    + " is not supported" );
        try {
            // Get class
            Class c = Class.forName( wrapperClassName );
            // Create the instance of the class
            context = (ContainerSecurityContext)c.newInstance();
        }
        catch( Exception e ) {
            // Class loading, instantiation and cast failures all surface as this unchecked
            // exception, and context stays null so a later call tries again.
            throw new RuntimeException( "Unexpected exception", e );
        }
        return context;
    }

}
