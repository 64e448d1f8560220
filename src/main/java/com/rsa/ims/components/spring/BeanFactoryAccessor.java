package com.rsa.ims.components.spring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Gives static access to the beans of the bean factory this post processor was applied to.
 */
public class BeanFactoryAccessor implements BeanFactoryPostProcessor {

    /**
     * Written by postProcessBeanFactory and read by getBean from any thread; volatile makes the
     * assignment visible without locking. A later post processor run replaces it, but cached beans
     * from the earlier factory stay in beanCache.
     */
    private static volatile ConfigurableListableBeanFactory beanFactory;
    private static final Map<Class<?>,Object> beanCache = new ConcurrentHashMap<Class<?>,Object>();

    /**
     * Stores the bean factory as a static in this class.
     */
   @Override
    public void postProcessBeanFactory(final ConfigurableListableBeanFactory factory) throws BeansException {
        BeanFactoryAccessor.beanFactory = factory;
    }

    /**
     * Gets a bean of the given type from the stored bean factory. The bean is cached per type, so later calls return
     * the same instance.
     * 
     * @param clazz
     *            What type of bean do you want to get.
     * @return An instance of T
     * @throws BeansException
     *             if the bean factory cannot supply the bean
     * @throws IllegalStateException
     *             if the bean factory has not been set yet
     */
   @SuppressWarnings("unchecked")
   public static <T> T getBean(final Class<T> clazz) throws BeansException, IllegalStateException {
        if (beanFactory == null) throw new IllegalStateException("beanFactory not initialized");

        // Double-checked lookup: the lock is taken only on a cache miss, and the second get inside
        // it keeps two threads from both fetching and caching the same type.
        T obj = (T) beanCache.get(clazz);
        if (obj == null) {
            synchronized (BeanFactoryAccessor.class) {
                obj = (T) beanCache.get(clazz);
                if (obj == null) {
                    obj = beanFactory.getBean(clazz);
                    // Entries are never removed, so each type resolves against the factory once
                    // for the life of the class loader, even if the bean is a prototype.
                    beanCache.put(clazz, obj);
                }
            }
        }
        return obj;
    }

}
