/*
 * Contract for a component manager that looks beans up by name or type, exposes its listable bean
 * factory, publishes events, and is initialized, reloaded and closed; it is also a Spring
 * BeanFactoryLocator.
 */
package com.rsa.ims.components;

import java.util.EventObject;
import java.util.List;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.access.BeanFactoryLocator;

public interface ComponentManager extends BeanFactoryLocator {

    public Object getBean(String beanName);

    public Object getBean( Class<?> aClass );

    public List<String> getBeanNames( );

    public ListableBeanFactory getBeanFactory( );

    public void initialize( ) throws ComponentInitializationException;

    public void reload( ) throws ComponentInitializationException;

    public void close();
    
    public void publishEvent( EventObject event );
    
}
