/*
 * Static access point to one process-wide ComponentManager: setProvider installs it, the getBean
 * methods delegate to it, and close shuts it down and clears it. A read-write lock guards the
 * shared reference, so lookups can run together while installing or closing waits for them and
 * holds off new ones.
 */
package com.rsa.ims.components;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ComponentUtils {

    private ComponentUtils( ) { }
    
    private static ComponentManager instance = null;

    private static ReadWriteLock instanceLock = new ReentrantReadWriteLock();

    public static void setProvider( ComponentManager componentProvider ) {
        try {
            instanceLock.writeLock().lock();
            instance = componentProvider;
        } finally {
            instanceLock.writeLock().unlock();
        }
    }

    public static ComponentManager getProvider() {
        try {
            instanceLock.readLock().lock();
            return instance;
        } finally {
            instanceLock.readLock().unlock();
        }
    }
    
    public static Object getBean( String beanName ) {
        return getValidInstance().getBean( beanName );
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean( Class<T> aClass ) {
        return (T) getValidInstance().getBean( aClass );
    }

    /**
     * The write lock is held across instance.close(), so lookups stay out until the manager is
     * cleared; a second call finds null and does nothing.
     */
    public static void close() {
        try {
            instanceLock.writeLock().lock();
            if ( instance != null ) {
                instance.close( );
                instance = null;
            }
        } finally {
            instanceLock.writeLock().unlock();
        }
    }

    /**
     * @return the non null component manager.
     * @throws IllegalStateException in case the instance is not initialized
     *       or has already been destroyed.
     */
    private static ComponentManager getValidInstance() {
        // getBean fails fast with IllegalStateException before setProvider has run or after close,
        // instead of a NullPointerException.
        try {
        	instanceLock.readLock().lock();
	        if ( instance == null ) {
	        	throw new IllegalStateException( "ComponentUtils not initialized" );
	        }
	        return instance;
        } finally {
        	instanceLock.readLock().unlock();
        }
    }

}
