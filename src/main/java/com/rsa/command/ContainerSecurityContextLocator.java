package com.rsa.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Controlled access to the {@link ContainerSecurityContext} via this class 
 * will limit proliferation of container specific code.  Containers are
 * specified by common generic names which map to the implementation
 * wrapping that container's security APIs.
 *
 */
public final class ContainerSecurityContextLocator
{
    /**
     * Maps lower-cased container names to class names that are loaded by reflection.
     */
    private static final Map<String, String> WRAPPERS;
    
    /* Globally applicable ContainerSecurityContext instance */
    private static ContainerSecurityContext context = null;
    
    /**
     * Containers currently supported are
     * 1) WebLogic using a class that wraps WebLogic APIs.
     * 2) Standalone Java
     * 3) WebSphere, which uses the same adapter as standalone Java.
     */
    static {
        // Keys must be lower case, because lookups lower-case the name first.
        WRAPPERS = new HashMap<String, String>();
        WRAPPERS.put("standalone", "com.rsa.command.ContainerSecurityContextAdapter");
        WRAPPERS.put("weblogic", "com.rsa.command.WebLogicSecurityContextWrapper");
        // WebSphere deliberately shares the standalone adapter.
        WRAPPERS.put("websphere", "com.rsa.command.ContainerSecurityContextAdapter");
    }
    
    /** 
     * Prevent instantiation of this utility class
     */
    private ContainerSecurityContextLocator() {}
    
    /**
     * Get a ContainerSecurityContext implementation specific to the container in
     * which the calling application is running.  Once created, the same instance
     * is returned on every later call.
     * 
     * @param containerName - The name of the container for which the app is running
     * @return specialized implementation of the ContainerSecurityContext interface.  
     *
     */
    @SuppressWarnings("unchecked")
    public static ContainerSecurityContext getContainerSecurityContext(final String containerName)
    {
        String className;
        
        // The first successful call fixes the instance; later calls get it back whatever container
        // name they pass.
        if (context != null) {
            return context; // if we already created a context return it
        }
        
        // Matching ignores case; a null name throws NullPointerException.
        className = WRAPPERS.get(containerName.toLowerCase());
        // An unsupported name throws before anything is cached, so a later call with a supported
        // name can still succeed.
        if (className == null) {
            throw new IllegalArgumentException("Container name " + containerName + " is not supported");
        }
        
        try {
            // Loaded by name so that container-specific classes are needed only when that
            // container is chosen.
            Class wrapperClass = Class.forName(className);
            // Requires a public no-argument constructor.
            context = (ContainerSecurityContext)wrapperClass.newInstance();
            return context;
        } catch (Exception e) {
            // Wraps every load failure, including ClassNotFoundException and ClassCastException,
            // in an unchecked exception. A failed cast happens before assignment, so context stays
            // null and the next call tries again.
            throw new RuntimeException("Unexpected exception", e);
        }
    }
}
