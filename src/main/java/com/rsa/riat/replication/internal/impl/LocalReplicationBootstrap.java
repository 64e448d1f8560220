package com.rsa.riat.replication.internal.impl;

import com.rsa.riat.replication.ClusterNode;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Replication bootstrap that looks up the {@link ClusterNode} bean in the local bean factory.
 */
public class LocalReplicationBootstrap extends AbstractReplicationBootstrap implements BeanFactoryAware
{


    /** The bean factory used to look up the cluster node. */
    private ConfigurableListableBeanFactory beanFactory;

    /**
     * This fails if there is zero or more than one ClusterNode bean. The base class treats that as
     * a missing transport.
     */
    @Override
    protected ClusterNode locateClusterNode()
    {
        return this.beanFactory.getBean(ClusterNode.class);
    }

    @Override
    public void setBeanFactory(final BeanFactory beanFactory) throws BeansException
    {
        // Only ConfigurableListableBeanFactory is accepted. Any other factory type fails bean
        // initialization.
        if (!(beanFactory instanceof ConfigurableListableBeanFactory))
        {
            throw new IllegalStateException("Bean factory is not the expected " + "ConfigurableListableBeanFactory"
                + " type");
        }

        this.beanFactory = (ConfigurableListableBeanFactory) beanFactory;
    }

}
