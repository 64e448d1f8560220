package com.rsa.ims.cache;

import java.util.Iterator;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Resolves caches as beans of a Spring BeanFactory. The factory must be set, through the
 * constructor or setBeanFactory, before either lookup is used.
 */
public class BeanFactoryCacheResolver implements CacheResolver {

  private BeanFactory beanFactory;
  
  /**
   * Constructs a new {@link BeanFactoryCacheResolver}.
   * <p>
   * Requires {@link #setBeanFactory} to be called later on.
   */
  public BeanFactoryCacheResolver() {
  }

  /**
   * Construct a new {@link BeanFactoryCacheResolver} for the given {@link BeanFactory}.
   * @param beanFactory the BeanFactory to delegate to
   */
  public BeanFactoryCacheResolver(BeanFactory beanFactory) {
    this.beanFactory = beanFactory;
  }

  /**
   * Set the {@link BeanFactory} to delegate to.
   */
  public void setBeanFactory(BeanFactory beanFactory) {
    this.beanFactory = beanFactory;
  }

  /**
   * Looks up a bean with the given name in the underlying {@link BeanFactory}.
   */
  public IMSCacheManager getCache(String cacheName) {
    // The bean must be an IMSCacheManager, otherwise the cast throws ClassCastException.
    return (IMSCacheManager) this.beanFactory.getBean(cacheName);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Iterator<IMSCacheManager> getCaches() {
    // Requires a ListableBeanFactory. The two true flags also include non-singleton beans and
    // allow eager initialization to find them.
    return ((ListableBeanFactory) this.beanFactory)
        .getBeansOfType(IMSCacheManager.class, true, true)
        .values().iterator();
  }
  
}
