package com.rsa.ims.common.instrumentation;

import java.util.Map;

/**
 * This interface doesn't really do anything, but its presence as a spring managed object tells the system to enable
 * leak monitoring.
 * 
 ******************************************************************************/
public interface ObjectLeakMonitor {

    /**
     * Register an object, so that we can detect it as a potential leaked object
     * 
     * @param object the object to monitor
     */
    public abstract void registerObject(Object object);

    /**
     * Deregister an object, to tell us it is not leaked.
     * 
     * @param object
     */
    public abstract void deregisterObject(Object object);

    /**
     * Get details about all active objects.
     * 
     * @return the objects
     */
    public abstract Map<String, String> getActiveObjects();

}
