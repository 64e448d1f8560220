package com.rsa.ims.cache;

import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Resolves caches as Spring beans, where the cache id is the bean name. A bean factory must be set
 * through the constructor or setter before any lookup, since neither method checks for null.
 */
public class BeanFactoryCacheResolver
    implements CacheResolver
{
    // INSTANCE MEMBERS

    /**
     * The Spring bean factory.
     */
    private BeanFactory beanFactory;

    // CONSTRUCTORS

    /**
     * Default constructor.
     */
    public BeanFactoryCacheResolver()
    {
    }

    /**
     * Constructor - passes in the bean factory explicitly.
     * 
     * @param beanFactory
     *            The bean factory to use.
     */
    public BeanFactoryCacheResolver(BeanFactory beanFactory)
    {
        this.beanFactory = beanFactory;
    }

    // PUBLIC METHODS

    /**
     * @param beanFactory
     *            the beanFactory to set
     */
    public void setBeanFactory(BeanFactory beanFactory)
    {
        // Replaces any factory given to the constructor.
        this.beanFactory = beanFactory;
    }

    // INTERFACE IMPLEMENTATION

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.cache.CacheResolver#getCache(java.lang.String)
     */
    @Override
    public IMSCacheManager getCache(final String id)
    {
        // An id with no bean defined returns null. A bean that is not an IMSCacheManager throws
        // ClassCastException.
        if (!this.beanFactory.containsBean(id))
        {
            // containsBean also searches parent factories, while getCaches reads only this
            // factory, so a cache can be found here yet be missing from getCaches.
            return null;
        }
        // For a prototype bean this creates a new instance on every call.
        return (IMSCacheManager) this.beanFactory.getBean(id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.cache.CacheResolver#getCaches()
     */
    @Override
    public Iterator<IMSCacheManager> getCaches()
    {
        // Needs a ListableBeanFactory, and a plain BeanFactory throws ClassCastException here. The
        // flags include non-singleton beans but skip eager init, so lazily initialized and
        // factory-bean caches may be left out.
        Map caches = ((ListableBeanFactory) this.beanFactory).getBeansOfType(
            IMSCacheManager.class, true, false);

        // The raw Map gives an unchecked iterator. Every value is an IMSCacheManager because
        // getBeansOfType filters by that type.
        return caches.values().iterator();
    }
}
