/*
 * Registers each Hibernate SessionFactory in an injected collection with an injected
 * LocalTransactionalCommandTarget. Both setters must run before afterPropertiesSet, which performs
 * the registration.
 */
package com.rsa.ims.command;

import java.util.Collection;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Helps to register all session factories to LocalTransactionalCommandTarget.
 *
 */
public class SessionFactoryRegistrationHelper implements InitializingBean {
    private LocalTransactionalCommandTarget localTransactionalCommandTarget;
    private Collection<SessionFactory> sessionFactories;

    public void setSessionFactories(Collection<SessionFactory> sessionFactories) {
        this.sessionFactories = sessionFactories;
    }

    public void setLocalTransactionalCommandTarget(LocalTransactionalCommandTarget localTransactionalCommandTarget) {
        this.localTransactionalCommandTarget = localTransactionalCommandTarget;
    }

    /**
     * Spring calls this after both properties are set. An empty collection registers nothing, and
     * a factory listed twice is passed to registerSessionFactory twice.
     */
    public void afterPropertiesSet() throws Exception {
        for(SessionFactory sessionFactory : sessionFactories) {
            localTransactionalCommandTarget.registerSessionFactory(sessionFactory);
        }
    } 
}
