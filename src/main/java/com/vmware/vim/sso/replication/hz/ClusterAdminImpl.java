/*
 * Builds a Hazelcast configuration once, at construction, and then starts or stops a Hazelcast
 * node on request. The configuration comes from an XML resource, with the cluster-wide group
 * credentials, encryption salt and password, and peer list laid over it. join starts the instance
 * and builds a ClusterView from several parts: request/response queue skeletons and stubs for the
 * local replica and data listeners, a topic-based event broadcaster, and a delaying local event
 * hub. It then registers membership listeners and releases the retained events on a separate
 * thread. A non-null _hazelcast is the joined state; join needs the disjoined state, and both a
 * failed join and a disjoin shut the instance down and clear the field. Each join replaces the
 * skeleton fields.
 */
package com.vmware.vim.sso.replication.hz;

import com.hazelcast.config.Config;
import com.hazelcast.config.GroupConfig;
import com.hazelcast.config.SymmetricEncryptionConfig;
import com.hazelcast.config.TcpIpConfig;
import com.hazelcast.config.XmlConfigBuilder;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IQueue;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Member;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.hazelcast.nio.Address;
import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.adapters.DataListenerDispatcher;
import com.rsa.riat.replication.adapters.DataListenerDispatcherSelector;
import com.rsa.riat.replication.adapters.ReplicaDispatcher;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.listeners.EventListener;
import com.vmware.vim.sso.replication.ClusterAdmin;
import com.vmware.vim.sso.replication.ClusterView;
import com.vmware.vim.sso.replication.DataListenerRequest;
import com.vmware.vim.sso.replication.EventsDelayer;
import com.vmware.vim.sso.replication.NoExcEventListener;
import com.vmware.vim.sso.replication.ReplicaAdapterRequest;
import com.vmware.vim.sso.replication.ReplicaAdapterResponse;
import com.vmware.vim.sso.replication.ReplicaFactory;
import com.vmware.vim.sso.replication.config.peer.PeerLocationMaintainer;
import com.vmware.vim.sso.replication.hz.config.ClusterWideConfig;
import com.vmware.vim.sso.replication.hz.config.ClusterWideConfigProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible to start/end Hazelcast instance and to join this node to the other
 * nodes/members of the cluster.
 */
public final class ClusterAdminImpl implements ClusterAdmin {
   
   
   /**
    * The topic is looked up by this name on every node, so all members publish to and listen on
    * one shared cluster-wide topic; a node using another name would neither send nor receive these
    * events.
    */
   private static final String EVENTS_TOPIC_NAME = "EVENTS";
   
   
   /**
    * Local logger. 
    */
   private static final Log log = LogFactory.getLog(ClusterAdminImpl.class);
   
   
   /**
    * Provides the cluster-wide config applied on top of the loaded config file.
    */
   private final ClusterWideConfigProvider _clusterConfigProvider;
   
   
   /**
    * Config to be used to create my own Hazelcast instance.
    */
   private final Config _config;
   
   
   /**
    * Used to maintain peer locations. It is required, not null.
    * The local peer is added at startup; other peers are maintained by a membership listener.
    */
   private final PeerLocationMaintainer _peerMaintainer;
   
   
   /**
    * Hazelcast instance currently controlling the node.
    */
   private HazelcastInstance _hazelcast;
   
   
   /** This cluster adapter data listener server part. */
   private DataListenerAdapterSkel _dataListenerAdapterSkel;
   
   
   /** This cluster adapter replica server part. */
   private ReplicaAdapterSkel _replicaAdapterSkel;
   
   
   /**
    * Server part which sends remote events (which usually come from other cluster nodes) to the local 
    * event listener. 
    */
   private EventListenerSkel _eventListenerSkel;
   
   
   /**
    * Creates this cluster admin.
    * @param configFileName Hazelcast XML config resource to be used.
    * @param clusterConfigProvider provides the cluster-wide Hazelcast config, must be not null.
    * @param peerMaintainer used to maintain peer locations, must be not null.
    *                              
    * The group name and password, the symmetric encryption salt and password and the peer locations from the 
    * cluster-wide config overwrite the corresponding values loaded from the config file. The rest is used 
    * as is.
    */
   public ClusterAdminImpl(final String configFileName,
                           final ClusterWideConfigProvider clusterConfigProvider, 
                           final PeerLocationMaintainer peerMaintainer) {
      // These checks run only when assertions are enabled.
      assert configFileName != null;
      assert clusterConfigProvider != null;
      assert peerMaintainer != null;
      
      _clusterConfigProvider = clusterConfigProvider;
      // The provider must be assigned before loadConfig runs, because loadConfig reads
      // _clusterConfigProvider; the config is therefore built once here and reused by every later
      // join.
      _config = loadConfig(configFileName);
      _peerMaintainer = peerMaintainer;
      // Starts in the disjoined state, with no instance, so the first join passes checkNotJoined.
      reset();
      assert disjoined();
   }
   

   @Override
   public Cluster join(final Replica localReplica, final EventListener eventListener) {
      assert localReplica != null;
      assert eventListener != null;
      
      // A second join without a disjoin in between throws IllegalStateException before any new
      // instance is created, so the running instance is left untouched.
      checkNotJoined();
      
      final Cluster result;
      try {
         result = startInt(localReplica, eventListener);
      } catch (final RuntimeException ex) {
         // Shuts down whatever instance startInt managed to create and clears the state, so a
         // failed join leaves the node disjoined and join can be called again.
         disjoin();
         throw ex;
      }
      
      log.info("Joining to Hazelcast cluster.");
      
      assert joined();
      return result;
   }  
   
   
   @Override
   public void disjoin() {
      // When the node is not joined this does nothing, so repeated disjoin calls have no effect.
      if (joined()) {
         try {
            _hazelcast.getLifecycleService().shutdown();
            log.info("Disjoining from Hazelcast cluster.");
         } finally {
            // Runs even if shutdown throws, so the field is always cleared and a later join is not
            // refused as already joined.
            reset();
         }
      }        
      
      assert disjoined();
   }

   
   @Override
   public String toString() {
      return "sub-cluster reached by Hazelcast";
   }
   
   
   /**
    * Parses the XML resource first and then overwrites the cluster-wide fields in it. The debug
    * output reports only whether encryption is enabled and which algorithm it uses, never the salt
    * or password just applied.
    */
   private Config loadConfig(final String configFileName) {
      final Config config = loadConfigFromFile(configFileName);
      applyClusterConfig(_clusterConfigProvider.getConfig(), config);
      if (log.isDebugEnabled()) {
         final SymmetricEncryptionConfig symmEncrConfig = config.getNetworkConfig().getSymmetricEncryptionConfig();
         if (symmEncrConfig != null) {
            log.debug(String.format("Symmetric encryption config enabled: %b using algorithm: %s", 
                                    symmEncrConfig.isEnabled(), symmEncrConfig.getAlgorithm()));
         } else {
            log.debug("No configured symmetric encryption!");
         }
      }
      
      assert config != null;
      return config;
   }
   
   
   private Config loadConfigFromFile(final String configFileName) {
      // The name is resolved through this class's class loader, so it is a classpath resource path
      // and not a file system path; a missing resource yields a null stream.
      final InputStream configInput = getClass().getClassLoader().getResourceAsStream(configFileName);
      assert configInput != null : "Bad packaging or incorrect config file name in the Spring configuration!";
      try {
         return new XmlConfigBuilder(configInput).build();
      } finally {
         try {
            configInput.close();
         } catch (final IOException e) {
            // intentionally ignored
         }
      }
   }
   
   
   /**
    * Overwrites the group name and password and the encryption salt and password. It then replaces
    * the TCP/IP join member list with the saved peers only and enables TCP/IP joining whatever the
    * file said. Example: if the file lists two members and the cluster-wide config holds one saved
    * peer, the result contains exactly that one address; with no saved peers the list is empty.
    */
   private void applyClusterConfig(final ClusterWideConfig clusterConfig, final Config config) {
      assert config != null;
      
      final GroupConfig groupConfig = config.getGroupConfig();
      groupConfig.setName(clusterConfig.groupName());
      groupConfig.setPassword(clusterConfig.groupPass());
      
      final SymmetricEncryptionConfig symmetricEncryptionConfig = config.getNetworkConfig().
                                                                         getSymmetricEncryptionConfig();
      assert symmetricEncryptionConfig != null;
      symmetricEncryptionConfig.setSalt(clusterConfig.secretKeyGenerationSalt());
      symmetricEncryptionConfig.setPassword(clusterConfig.secretKeyGenerationPassword());
      
      final TcpIpConfig peerLocationConfig = config.getNetworkConfig().getJoin().getTcpIpConfig();
      // Drops any member addresses that came from the XML file, so only the cluster-wide peer list
      // decides whom this node contacts.
      peerLocationConfig.clear();
      peerLocationConfig.setEnabled(true);
      for (final InetSocketAddress savedKnownPeer : clusterConfig.peers()) {
         log.debug(String.format("Adding saved peer location to cluster: %s", savedKnownPeer));
         peerLocationConfig.addAddress(new Address(savedKnownPeer));
      }
   }

   
   private void checkNotJoined() {
      if (joined()) {
         throw new IllegalStateException("This node has already been joined!");
      }
   }
   
   
   private boolean joined() {
      return _hazelcast != null;
   }


   private boolean disjoined() {
      return !joined();
   }
   

   private void reset() {
      _hazelcast = null;
   }
   
   
   /**
    * The instance has to exist before anything else is wired, because the local address that names
    * this node's queues is known only once Hazelcast is running. The peer maintainer learns that
    * address only after doStart succeeds, so a failed start does not record it.
    */
   private Cluster startInt(final Replica localReplica, final EventListener eventListener) {
      _hazelcast = Hazelcast.newHazelcastInstance(_config);
      assert _hazelcast != null;
      
      // This address is what remote peers use to build the names of this node's queues.
      final InetSocketAddress localNodeAddress = _hazelcast.getCluster().getLocalMember().getInetSocketAddress();
      final Cluster cluster = doStart(localNodeAddress, localReplica, eventListener);
      _peerMaintainer.peerAdded(localNodeAddress);
      log.info(String.format("[start] Local replica with id='%s' on address '%s' is up.", localReplica.getId(), 
                             localNodeAddress));
      return cluster;
   }
   
   
   /**
    * The queue names come from the local address. The request part consumes the data listener
    * request queue and receives replica responses on the replica response queue. The response part
    * consumes the replica request queue, and the data listener stub factory waits on the data
    * listener response queue. ClusterView is registered and told about existing members before the
    * delayer starts handing out events, so retained events reach a view that already knows the
    * cluster.
    */
   private Cluster doStart(final InetSocketAddress address, 
                           final Replica localReplica,
                           final EventListener eventListener) { 
      final MessageQueueResolver queueResolver = new HazelcastQueueResolver(_hazelcast);
      
      // Names each queue as a prefix, '@' and the address, so a stub on another node that builds
      // the name from this node's address reaches the same queue.
      final MessageQueueProvider localQueueNamesBuilder = new MessageQueueProvider(queueResolver);
      
      final ReplicaFactory replicaStubFactory;
      replicaStubFactory = doStartReqPart(localReplica, queueResolver,
                                          localQueueNamesBuilder.replicaAdapterResponseQueue(address), 
                                          localQueueNamesBuilder.dataListenerRequestQueue(address));
      
      final DataListenerDispatcherSelector dataListenerAdapterStubs;
      dataListenerAdapterStubs = doStartRespPart(localReplica, queueResolver,
                                                 localQueueNamesBuilder.replicaAdapterRequestQueue(address));

      // The caller's listener is wrapped first; the delayer then sits in front of the wrapper, so
      // both remote and local events go through the same chain.
      final EventListener localListenersHub = new NoExcEventListener(eventListener);

      /*
       * Make local event listener events proxy (in front of the local event listeners) 
       * so it delays events until #stopRetaining() is called on it.
       */
      final EventsDelayer eventsDelayer = new EventsDelayer(localListenersHub);
      
      // Events arriving on the topic are passed to the delayer; the returned listener publishes
      // outgoing events to the topic for all nodes.
      final EventListener remoteListenersHub = doStartEventBroadcastPart(_hazelcast, 
                                                                         eventsDelayer,
                                                                         localReplica);

      final DataListenerAdapterFactoryImpl dataListenerStubFactory;
      dataListenerStubFactory = new DataListenerAdapterFactoryImpl(localQueueNamesBuilder.dataListenerResponseQueue(
                                                                         address),
                                                                   queueResolver);

      final ClusterView clusterView = new ClusterView(replicaStubFactory, dataListenerStubFactory, 
                                                      dataListenerAdapterStubs, remoteListenersHub,
                                                      eventsDelayer);
            
      // Registering the view as listener before it reads the current members keeps a member that
      // joins between the two steps from being missed.
      setupClusterInSynch(clusterView, _hazelcast.getCluster());
      // This listener is added after the view, and it keeps the peer maintainer's locations
      // current as members join and leave.
      _hazelcast.getCluster().addMembershipListener(new PeerMaintainerListener(_peerMaintainer));
      
      // Done last, so events retained during wiring are released only once the cluster view and
      // listeners are in place.
      startEventsDelivery(eventsDelayer);
      return clusterView;
   }
   
   
   /**
    * On the server side, the skeleton takes requests from this node's data listener request queue
    * and runs them against a DataListenerDispatcher. The same dispatcher is passed to the replica
    * factory. On the client side, replica stubs send requests to remote peers and share this
    * node's replica response queue for the replies.
    */
   private ReplicaFactory doStartReqPart(final Replica localReplica, 
                                         final MessageQueueResolver queueResolver,
                                         final IQueue<ReplicaAdapterResponse> localReplicaRespQueue, 
                                         final IQueue<DataListenerRequest> localDataListenerReqQueue) {
      // Server part (stubs to local adapters)
      final DataListenerDispatcher dataListenerDispatcher = new DataListenerDispatcher();
      _dataListenerAdapterSkel = new DataListenerAdapterSkel(localDataListenerReqQueue, dataListenerDispatcher, 
                                                             queueResolver);
      // Client part (stubs to foreign adapters)
      return ReplicaFactory.newFactory(localReplica.getId(), 
                                       new ReplicaAdapterFactoryImpl(localReplicaRespQueue, queueResolver),
                                       dataListenerDispatcher);
   }
   
   
   /**
    * A ReplicaDispatcher runs the requests taken from this node's replica request queue against
    * the local replica. The selector it uses is returned, so the same instance also ends up in the
    * ClusterView.
    */
   private DataListenerDispatcherSelector doStartRespPart(
                                            final Replica localReplica, 
                                            final MessageQueueResolver queueResolver,
                                            final IQueue<ReplicaAdapterRequest> localReplicaReqQueue) {
      final DataListenerDispatcherSelector dataListenerAdapterStubs;
      dataListenerAdapterStubs = new DataListenerDispatcherSelector();
      // Local replica server part
      final ReplicaDispatcher replicaDispatcher = new ReplicaDispatcher(localReplica,
                                                                        dataListenerAdapterStubs);
      
      _replicaAdapterSkel = new ReplicaAdapterSkel(localReplicaReqQueue, replicaDispatcher, queueResolver);
      return dataListenerAdapterStubs;
   }
   
   
   private EventListener doStartEventBroadcastPart(final HazelcastInstance hazelcast,
                                                   final EventListener eventDispatcher, 
                                                   final Replica localReplica) {
      // Topics are identified by name across the cluster, so this is the same topic on every node.
      final ITopic<Event> eventsTopic = hazelcast.getTopic(EVENTS_TOPIC_NAME);
      // The skeleton gets the local replica id together with the topic and forwards received
      // events to the dispatcher passed in, which in doStart is the delayer.
      _eventListenerSkel = new EventListenerSkel(localReplica.getId(), eventsTopic, eventDispatcher);
      return new EventListenerStub(eventsTopic);
      
   }
   
   
   /**
    * Reports each member that was already present when the view registered, other than the local
    * one, to the view as a MEMBER_ADDED event. The view thus starts with the same picture it would
    * have had if it had watched those members join.
    */
   private static void setupClusterInSynch(final MembershipListener clusterView,
                                           final com.hazelcast.core.Cluster rawCluster) {
      rawCluster.addMembershipListener(clusterView);
      for (final Member peer : rawCluster.getMembers()) {
         // only the already present remote members are reported as added peers
         if (!peer.localMember()) {
            clusterView.memberAdded(new MembershipEvent(rawCluster, peer, MembershipEvent.MEMBER_ADDED));
         }
      }
   }
   
   
   /**
    * stopRetaining runs on its own thread, so join returns without waiting while the retained
    * events are delivered.
    */
   private static void startEventsDelivery(final EventsDelayer eventsDelayer) {
      new Thread(new Runnable() {
         @Override
         public void run() {
            eventsDelayer.stopRetaining();
         }
      }, "Activation Events Delivery Thread").start();
   }
}
