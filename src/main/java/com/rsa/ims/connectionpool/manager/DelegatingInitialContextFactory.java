/*
 * Forwards JNDI context creation to a replaceable target InitialContextFactory, so callers can
 * hold one factory while its target changes. ConnectionManagerUtils.findTargetContextFactory
 * unwraps these layers through getTargetFactory. The target comes from the constructor or the
 * setter, and afterPropertiesSet rejects a missing one.
 */
package com.rsa.ims.connectionpool.manager;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.springframework.beans.factory.InitializingBean;

public class DelegatingInitialContextFactory implements InitialContextFactory, InitializingBean {
    /**
     * This field is volatile so that a target replaced through setTargetFactory is seen by other
     * threads calling getInitialContext, without any locking.
     */
    private volatile InitialContextFactory targetFactory = null;

    public DelegatingInitialContextFactory() {
    }

    /**
     * Create a new DelegatingInitialContextFactory.
     *
     * @param targetFactory A properly configured target initial context factory
     */
    public DelegatingInitialContextFactory(InitialContextFactory targetFactory) {
        this.targetFactory = targetFactory;
    }

    public void setTargetFactory(InitialContextFactory targetFactory) {
        this.targetFactory = targetFactory;
    }

    /**
     * Retrieves configured target initial context factory.
     *
     * @return configured initial context factory
     */
    public InitialContextFactory getTargetFactory() {
        return this.targetFactory;
    }

    @Override
    public Context getInitialContext(Hashtable environment) throws NamingException {
        return targetFactory.getInitialContext(environment);
    }

    @Override
    public void afterPropertiesSet() {
        if (targetFactory == null) {
            throw new IllegalStateException("Target factory is required.");
        }
    }
}
