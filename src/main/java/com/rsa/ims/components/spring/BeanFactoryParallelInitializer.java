package com.rsa.ims.components.spring;

/**
 * Executes bean initializers in parallel.
 * 
 */
public interface BeanFactoryParallelInitializer {

    /**
     * This can use any execution strategy supported by the container.
     * 
     * This API would allow the {@link BeanFactoryParallelExecutorService} or any equivalent
     * component to execute beans initialization in parallel.
     * 
     * @param runnable the bean initializer to execute
     */
    void run( ParallelBeanInitializer runnable );
}
