/*
 * Binds replication startup to services running as local-JVM clients inside the same process. The
 * cluster node is fetched by bean name from the injected bean factory, and the remote data
 * listener client is registered under the fixed replica id "localjvm". Each remote replica is
 * reached through a local-JVM service client addressed by URL. That client is wrapped in a
 * ReplicaAdapter that carries the local replica's id and the listener registry. setBeanFactory and
 * the four required setters must run before locateClusterNode or locateRemoteReplica is called,
 * because both methods read those fields directly.
 */
package com.rsa.riat.replication.internal.impl;

import com.rsa.ims.components.spring.remoting.LocalJvmServiceClientFactory;
import com.rsa.riat.replication.ClusterNode;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;
import com.rsa.riat.replication.adapters.DataListenerDispatcherSelector;
import com.rsa.riat.replication.adapters.DataListenerRegistry;
import com.rsa.riat.replication.adapters.ReplicaAdapter;
import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;
import com.rsa.riat.replication.data.ReplicaId;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class SeparateWarReplicationBootstrap extends AbstractReplicationBootstrap implements BeanFactoryAware
{
    /**
     * Assigned only by setBeanFactory, so it stays null until Spring injects the factory.
     */
    private ConfigurableListableBeanFactory beanFactory;
    private LocalJvmServiceClientFactory clientFactory;
    private DataListenerDispatcherSelector dispatcherSelector;
    private DataListenerRegistry dataListenerRegistry;
    private Replica localReplica;
    private ClusterNode clusterNode;

    @Override
    protected ClusterNode locateClusterNode()
    {
        // Named lookups throw a BeansException if no bean of that name and type exists, so startup
        // fails here rather than later.
        clusterNode = beanFactory.getBean("LocalJvmClusterNode", ClusterNode.class);
        DataListenerAdapterInterface dataListener = 
                beanFactory.getBean("RemoteDataListenerClient", DataListenerAdapterInterface.class);
        // Each call registers the listener client again under an equal fixed id, since a new
        // ReplicaId("localjvm") is built every time.
        dispatcherSelector.registerDispatcher(new ReplicaId("localjvm"), dataListener);
        return clusterNode;
    }

    @Override
    protected Replica locateRemoteReplica(Id id)
    {
        String url = "localjvm://" + id + "/RemoteReplica";
        ReplicaAdapterInterface adapter = clientFactory.createLocalJvmServiceClient(url, ReplicaAdapterInterface.class);
        // The adapter is tagged with the local replica's id, so setLocalReplica must have run
        // before any remote replica is located.
        return new ReplicaAdapter(localReplica.getId(), adapter, dataListenerRegistry);
    }

    @Required
    public  void setLocalReplica(Replica reference)
    {
        localReplica = reference; 
    }

    @Required
    public void setDataListenerRegistry(DataListenerRegistry reference)
    {
        dataListenerRegistry = reference;
    }

    @Required
    public void setDispatcherSelector(DataListenerDispatcherSelector reference)
    {
        dispatcherSelector = reference;
    }

    @Required
    public void setClientFactory(LocalJvmServiceClientFactory reference)
    {
        clientFactory = reference;
    }
    
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException
    {
        // The narrower type is required; any other factory stops configuration with an
        // IllegalStateException instead of a later ClassCastException.
        if (!(beanFactory instanceof ConfigurableListableBeanFactory))
        {
            throw new IllegalStateException("Bean factory is not the expected ConfigurableListableBeanFactory type");
        }
        this.beanFactory = (ConfigurableListableBeanFactory)beanFactory;
    }
}
