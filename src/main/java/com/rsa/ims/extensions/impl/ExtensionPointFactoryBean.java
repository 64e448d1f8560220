/*
 * Publishes the list of instances registered under one named extension point as a Spring bean.
 * afterPropertiesSet requires the point's name and, when no plugin manager was injected, finds one
 * by type in the bean factory; getObject then asks that manager for the list on every lookup.
 */
package com.rsa.ims.extensions.impl;

import com.rsa.ims.extensions.PluginManager;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Returns a given extension point as a public Spring bean lookup
 */

public class ExtensionPointFactoryBean implements FactoryBean, BeanFactoryAware, InitializingBean {

    private String extensionPoint;
    private PluginManager pluginManager;
    private BeanFactory beanFactory;

    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public void setExtensionPoint(String extensionPoint) {
        this.extensionPoint = extensionPoint;
    }

    public void setPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public void afterPropertiesSet() throws Exception {
        if (this.extensionPoint == null) {
            throw new IllegalStateException("No extension point defined");
        }

        // An injected manager wins; the lookup by type runs only when none was set and a bean
        // factory is available.
        if (this.pluginManager == null && this.beanFactory != null) {
            this.pluginManager = BeanFactoryUtils.beanOfType((ListableBeanFactory) this.beanFactory, PluginManager.class);
            if (this.pluginManager == null) {
                throw new IllegalStateException("Plugin manager not available");
            }
        }
    }

    public Object getObject() throws Exception {
        return this.pluginManager.getExtensionPoint(this.extensionPoint);
    }

    public Class<List> getObjectType() {
        return List.class;
    }

    /**
     * Not a singleton, so each lookup goes back to the manager and can see a list rebuilt after a
     * plugin change.
     */
    public boolean isSingleton() {
        return false;
    }
}
