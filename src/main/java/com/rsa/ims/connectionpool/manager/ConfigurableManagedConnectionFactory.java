/*
 * Extends a JCA ManagedConnectionFactory with a Spring FactoryBean reference for obtaining the
 * ConnectionManager. It also adds setter and getter pairs for a slot name, a slot role and a
 * secondary flag.
 */
package com.rsa.ims.connectionpool.manager;

import javax.resource.spi.ManagedConnectionFactory;

import org.springframework.beans.factory.FactoryBean;

public interface ConfigurableManagedConnectionFactory extends ManagedConnectionFactory {

    public void setConnectionManagerFactoryRef(FactoryBean<ConnectionManager> connectionManagerFactoryRef);

    public void setSlotName(String slotName);

    public String getSlotName();

    public void setSlotRole(String role);

    public String getSlotRole();

    public void setSecondary(Boolean secondary);

    public Boolean isSecondary();

}
