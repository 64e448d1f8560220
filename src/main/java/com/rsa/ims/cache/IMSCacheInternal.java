package com.rsa.ims.cache;

import java.util.EventListener;
import java.util.Map;

/**
 * Method that allow access to some of the guts of an OSCache Map. These should
 * only be used for testing purposes.
 * 
 * 
 */
public interface IMSCacheInternal
{

    /**
     * Get the map of content.
     * 
     * @return The map.
     */
    public Map<?, ?> getMap();

    /**
     * Get all of the listeners that are interested in the event.
     * 
     * @param <T>
     * @param listenerClass
     *            The class of the listener to get.
     * @return An array of the listeners.
     */
    public <T extends EventListener> T[] getListeners(final Class<T> listenerClass);

}
