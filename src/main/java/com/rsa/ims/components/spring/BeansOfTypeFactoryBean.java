package com.rsa.ims.components.spring;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.core.OrderComparator;

/**
 * This allows an end-user loading the list of all beans of a specific type loaded in the application context to get them as a collection,
 * sorted by their order.
 * 
 */
public class BeansOfTypeFactoryBean implements FactoryBean<Collection<?>>, BeanFactoryAware {

    private ListableBeanFactory beanFactory;

    private Class<?> interfaceType;
    private boolean includePrototypes = true;
    private boolean includeFactoryBeans = false;

    public BeansOfTypeFactoryBean() {
    }

    public void setBeanFactory( BeanFactory beanFactory ) {
        // The cast fails unless the bean lives in a listable factory.
        this.beanFactory = (ListableBeanFactory)beanFactory;
    }

    /**
     * Should Prototype beans be included.
     */
    public void setIncludePrototypes( boolean includePrototypes ) {
        this.includePrototypes = includePrototypes;
    }

    /**
     * Should {@link FactoryBean}s be included in the process
     */
    public void setIncludeFactoryBeans( boolean includeFactoryBeans ) {
        this.includeFactoryBeans = includeFactoryBeans;
    }

    /**
     * The interface class implemented by beans to be resolved and injected.
     */
    public void setInterfaceType( Class<?> clazz ) {
        this.interfaceType = clazz;
    }

    public Collection<?> getObject( ) throws Exception {
        // With includeFactoryBeans false, the factory does not create objects from FactoryBeans
        // just to check their type.
        Map beans = beanFactory.getBeansOfType( interfaceType, includePrototypes, includeFactoryBeans );
        List values = new ArrayList();
        values.addAll( beans.values() );
        // Beans that implement Ordered come first, sorted by their order value; beans without it
        // keep map order after them.
        OrderComparator.sort( values );
        return values;
    }

    public Class<?> getObjectType( ) {
        // Only Collection is declared; the element type is not visible to autowiring by type.
        return Collection.class;
    }

    public boolean isSingleton( ) {
        // The list is built on every call; only the container's caching keeps it to one instance.
        return true;
    }

}
