package com.rsa.command;

import java.io.Serializable;

/**
 * Wrapper Cacheable EJB Remote Target class for EJB Remote Target. This class gets a established EJB Server instance
 * from the EJBRemoteTarget and caches for future Command executions.
 * 
 */
public class CacheableEJBRemoteTarget extends EJBRemoteTargetBase implements Serializable {

    private static final long serialVersionUID = 1L;
    private final CommandServer commandServer;

    /**
     * Constructor
     * 
     * @param ejbRemoteTarget Base EJBRemoteTarget instance with information to connect to remote CommandServer.
     * @throws Exception
     */
    CacheableEJBRemoteTarget(EJBRemoteTargetBase ejbRemoteTarget) throws Exception {

        // The server is fetched here, once; failures surface from the constructor, and retry
        // count, subject, context factory and security context are copied so this target behaves
        // like its source.
        this.commandServer = ejbRemoteTarget.getCommandServer();
        setNumberOfRetry(ejbRemoteTarget.getNumberOfRetry());
        setSubject(ejbRemoteTarget.getSubject());
        setContextFactory(ejbRemoteTarget.getContextFactory());
        setSecurityContext(ejbRemoteTarget.getSecurityContext());
    }

    @Override
    protected CommandServer getCommandServer() throws Exception {
        return commandServer;
    }

    /**
     * Already cached, so it returns itself rather than building another wrapper.
     */
    public CommandTarget generateCacheableTarget() {
        return this;
    }

    @Override
    public String toString() {
        return "CacheableEJBRemoteTarget[CommandServer=" + commandServer + "]";
    }
}
