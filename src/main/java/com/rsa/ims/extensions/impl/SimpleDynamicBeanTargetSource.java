/*
 * Serves the bean of a given name from the bean factory as a refreshable AOP target, fetching it
 * again through refreshedTarget and passing destroy on to the current target when it is
 * disposable.
 */
package com.rsa.ims.extensions.impl;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.dynamic.AbstractRefreshableTargetSource;

public class SimpleDynamicBeanTargetSource extends AbstractRefreshableTargetSource implements BeanFactoryAware, DisposableBean {

    private String beanName;
    private BeanFactory beanFactory;

    public SimpleDynamicBeanTargetSource() {
        super();
        super.setAutoRefresh(true);
    }

    public void destroy() throws Exception {
        Object target = super.getTarget();
        if(target instanceof DisposableBean) {
            ((DisposableBean)target).destroy();
        }
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
        // Flags the target as modified whenever the name changes, since the bean to fetch is now a
        // different one.
        markModified();
    }

    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public void setExpirySeconds(long expirySeconds) {
        super.setExpirySeconds(expirySeconds);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        super.setAutoRefresh(autoRefresh);
    }

    /**
     * Returns whatever the factory gives for the name: a new object for a prototype bean, the
     * shared one for a singleton.
     */
    protected Object refreshedTarget() {
        return this.beanFactory.getBean(this.beanName);
    }

}
