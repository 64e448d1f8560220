package com.rsa.ims.registry.impl;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.registry.dal.InstanceAccess;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring factory bean that exposes the primary instance ID as a singleton GUID. The ID is read
 * once during initialisation, so setInstanceAccess must be called before afterPropertiesSet.
 */
public class PrimaryInstanceID implements InitializingBean, FactoryBean {

    private GUID primaryInstanceID;
    private InstanceAccess instanceAccess;

    public void afterPropertiesSet() throws Exception {
        // Wraps the string from getPrimaryInstance; later changes in the store are not seen.
        primaryInstanceID = new IMSGUID( instanceAccess.getPrimaryInstance() );
    }

    public Object getObject() throws Exception {
        return primaryInstanceID;
    }

    public Class<?> getObjectType() {
        return GUID.class;
    }

    public boolean isSingleton() {
        return true;
    }
    
    /**
     * @param instanceAccess The instanceAccess to set.
     */
    public void setInstanceAccess( InstanceAccess instanceAccess )
    {
       this.instanceAccess = instanceAccess;
    }
}
