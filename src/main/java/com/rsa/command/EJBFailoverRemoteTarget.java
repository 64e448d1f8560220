/*
 * Command target that forwards command execution and cacheable-target creation to the single
 * FailoverRemoteTargetManager bean in the Spring factory that configures it. The constructor keeps
 * a copy of the JNDI properties. setBeanFactory, which Spring calls on BeanFactoryAware beans,
 * finds the manager and hands it those properties. A call to executeCommand or
 * generateCacheableTarget before that finds the manager field still null.
 */
package com.rsa.command;

import com.rsa.common.SystemException;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * The EJBFailoverRemoteTarget class is designed to support failover logic and
 * situations.
 * 
 */
public class EJBFailoverRemoteTarget extends CommandTarget implements
        Serializable, BeanFactoryAware
{

    private static final long serialVersionUID = 8299239420372018960L;

    private FailoverRemoteTargetManager failoverRemoteTargetManager;

    private Properties properties;

    /**
     * Keeps a copy of the provided JNDI properties, which are handed to the
     * FailoverRemoteTargetManager once the bean factory is set.
     * 
     * @param props
     * @throws NamingException
     */
    public EJBFailoverRemoteTarget(Properties props) throws NamingException
    {
        // Cloning the Properties keeps later changes to the caller's object from reaching the
        // manager.
        this.properties = (Properties) props.clone();
    }

    @Override
    public TargetableCommand executeCommand(final TargetableCommand cmd)
            throws CommandException, SystemException
    {
        TargetableCommand tc = failoverRemoteTargetManager
                .setupAndExecuteCommand(cmd, false);
        return tc;
    }

    @Override
    public CommandTarget generateCacheableTarget() throws SystemException
    {
        return failoverRemoteTargetManager.generateCacheableTarget();
    }

    /*
     * This is used to inject a FailoverRemoteTargetManager instance.
     */
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException
    {
        Map<String, FailoverRemoteTargetManager> beans = ((ListableBeanFactory) beanFactory)
                .getBeansOfType(FailoverRemoteTargetManager.class, false,
                        false);
        // Zero managers and several managers are both rejected; the lookup skips non-singleton
        // beans and does not trigger eager initialization.
        if (beans.size() != 1)
        {
            throw new RuntimeException("Did not find exactly one "
                    + FailoverRemoteTargetManager.class + " bean");
        }
        this.failoverRemoteTargetManager = beans
                .values().iterator().next();

        this.failoverRemoteTargetManager.setProperties(properties);
    }

    /**
     * Only replaces the local copy, so the manager sees the new properties only when this runs
     * before setBeanFactory.
     */
    public void setProperties(Properties properties)
    {
        this.properties = properties;
    }
}
