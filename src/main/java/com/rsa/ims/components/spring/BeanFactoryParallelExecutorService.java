package com.rsa.ims.components.spring;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * This service is intended to be used by the end-user code as the implementation of the
 * {@link BeanFactoryParallelInitializer}. Every bean initialization that needs to be done parallely
 * with any other bean initialization can be submitted to this module.
 * 
 * The executor is shut down once the container is running.
 * 
 */
public class BeanFactoryParallelExecutorService implements BeanFactoryParallelInitializer, IMSStartStopListener {

    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * Creates the thread pool used for parallel bean initialization.
     */
    public void init( ) {
        // Two worker threads, so at most two initializers run at the same time; any others wait in
        // the queue.
        threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool( 2 );
    }

    /**
     * Registers this service for the container running event.
     *  
     */
    public void setEventRegister( IMSEventRegister register ) {
        // Null event data; IMSEvent.matches returns true by default, so every running event
        // reaches this service.
        register.registerForEvent( this, IMSContainerRunningEvent.class, null );
    }

    public void run( ParallelBeanInitializer runnable ) {
        // Throws RejectedExecutionException once the pool has been shut down, and
        // NullPointerException if init was never called.
        threadPoolExecutor.execute( runnable );
    }

    /**
     * Called when the registered event is dispatched.
     */
    public void onApplicationEvent( IMSEvent event ) {
        // Shutdown Executor on start event
        threadPoolExecutor.shutdown(); 
    }
}
