package com.rsa.ims.connectionpool.manager;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.springframework.beans.factory.InitializingBean;

/**
 * Context factory wrapper.
 */
public class DelegatingInitialContextFactory implements InitialContextFactory, InitializingBean {
    /**
     * The context factory to wrap.
     */
    private InitialContextFactory targetFactory;

    /**
     * Default constructor.
     */
    public DelegatingInitialContextFactory() {
    }

    /**
     * Create the context factory wrapper.
     * @param targetFactory The underlying context factory.
     */
    public DelegatingInitialContextFactory(InitialContextFactory targetFactory) {
        this.targetFactory = targetFactory;
    }

    /**
     * Set the underlying context factory.
     * @param targetFactory The context factory to wrap.
     */
    public void setTargetFactory(InitialContextFactory targetFactory) {
        this.targetFactory = targetFactory;
    }

    /**
     * @return The underlying context factory.
     */
    public InitialContextFactory getTargetFactory() {
        return targetFactory;
    }

    /**
     * @see javax.naming.spi.InitialContextFactory#getInitialContext(Hashtable
     *      environment)
     */
    public Context getInitialContext(Hashtable environment) throws NamingException {
        // Passes the environment through unchanged, so keys such as the forced-failover flag reach
        // the wrapped factory. A null target factory fails here with a NullPointerException.
        return targetFactory.getInitialContext(environment);
    }

    /**
     * Validation function.
     */
    public void afterPropertiesSet() throws Exception {
        // Used after the target is set by setter, so a wrapper left without a target fails at
        // setup rather than on its first lookup.
        if (targetFactory == null) {
            throw new IllegalStateException("Target factory is required.");
        }
    }
}
