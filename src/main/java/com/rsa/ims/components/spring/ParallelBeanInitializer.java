package com.rsa.ims.components.spring;

/**
 * Denotes a bean that can be initialized in parallel with other beans implementing this interface.
 */
public interface ParallelBeanInitializer extends Runnable {

    /**
     * Hands the bean the initializer that runs it; the bean passes itself to
     * {@link BeanFactoryParallelInitializer#run(ParallelBeanInitializer)}.
     * 
     * @param beanFactoryParallelInitializer the initializer that runs beans in parallel
     */
    void setBeanFactoryParallelInitializer(BeanFactoryParallelInitializer beanFactoryParallelInitializer);
}
