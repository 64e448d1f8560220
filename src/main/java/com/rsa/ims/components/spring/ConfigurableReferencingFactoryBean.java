package com.rsa.ims.components.spring;

import org.springframework.beans.factory.FactoryBean;

/**
 * Factory bean that exposes a configured reference under a configurable object type, so that
 * other definitions can grab references from that particular bean.
 */
public class ConfigurableReferencingFactoryBean implements FactoryBean {

    private Class<?> objectType = null;
    private Object object = null;

    public ConfigurableReferencingFactoryBean() {
        
    }

    public Object getObject( ) throws Exception {
        return object;
    }

    public Class<?> getObjectType( ) {
        // Null until setRefType is called, so before then the factory is not matched by type.
        return objectType;
    }

    public boolean isSingleton( ) {
        return true;
    }

    public void setReference( Object object ) {
        this.object = object;
    }

    public void setRefType( String refType ) throws ClassNotFoundException {
        // Initializes the class and resolves it through this class's loader, not the context
        // loader; an unknown name fails configuration with ClassNotFoundException.
        this.objectType = Class.forName( refType, true, this.getClass().getClassLoader() );
    }

}
