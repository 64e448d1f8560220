package com.vmware.vim.sso.replication.hz;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.data.ReplicaId;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.rsa.riat.replication.events.DataEvent;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.listeners.DataListener;
import com.rsa.riat.replication.listeners.EventListener;
import com.vmware.vim.sso.replication.config.peer.PeerLocationMaintainer;
import com.vmware.vim.sso.replication.hz.config.ClusterWideConfig;
import com.vmware.vim.sso.replication.hz.config.ClusterWideConfigProvider;

/**
 * Two nodes of the Hazelcast replication transport in one JVM: a node's listeners get the events
 * of its peers only once it has joined.
 */
public class ClusterAdminImplTest {

    private final List<ClusterAdminImpl> admins = new ArrayList<ClusterAdminImpl>();

    /** B joins A and asks A's replica for its id: set while A's replica answers. */
    private volatile boolean bJoining;
    /**
     * aAnswered makes the delayed answer happen only once; later getId calls return at once.
     */
    private volatile boolean aAnswered;
    private volatile boolean aAnswering;
    private volatile Cluster clusterA;

    @After
    public void disjoin() {
        // Every node made through admin() leaves its cluster after each test, so no member carries
        // over into the next test.
        for ( ClusterAdminImpl admin : admins ) {
            admin.disjoin();
        }
    }

    private ClusterAdminImpl admin( final List<InetSocketAddress> peers, final List<InetSocketAddress> local ) {
        ClusterAdminImpl admin = new ClusterAdminImpl( "com/vmware/vim/sso/replication/hz/cluster-admin-test-hazelcast.xml",
            new ClusterWideConfigProvider() {
                public ClusterWideConfig getConfig() {
                    // Both nodes get the same group name and passwords, so they form one cluster.
                    // The peer list is empty for A, and for B it holds A's addresses.
                    return new ClusterWideConfig( "cluster-admin-test", "group-pw", "salt", "key-pw", peers );
                }
            }, new PeerLocationMaintainer() {
                public void peerAdded( InetSocketAddress address ) {
                    // A's list is passed as B's peers, so it must hold A's address by the time B
                    // is made.
                    local.add( address );
                }

                public void peerRemoved( InetSocketAddress address ) {
                }
            } );
        admins.add( admin );
        return admin;
    }

    private static class TestReplica implements Replica {
        private final Id id;

        TestReplica( Id id ) {
            this.id = id;
        }

        public Id getId() {
            return id;
        }

        public ReplicaStateDTO getState() {
            throw new UnsupportedOperationException();
        }

        public void requestUpdate( long index, DataListener adapter ) {
        }

        public void requestFullUpdate( DataListener adapter ) {
        }
    }

    @Test
    public void eventPublishedWhileANodeJoinsReachesItsListenersAfterTheJoin() throws Exception {
        final ReplicaId idA = new ReplicaId( "A" );
        final List<InetSocketAddress> addressA = new ArrayList<InetSocketAddress>();
        // once B joins, A's replica is asked for its id from B; A then publishes a data event and
        // answers a moment later
        final Replica a = new TestReplica( idA ) {
            public Id getId() {
                // Only the first getId after B starts joining is delayed.
                if ( bJoining && !aAnswered ) {
                    aAnswered = true;
                    aAnswering = true;
                    // The event is published while A's answer is still pending, that is, before
                    // B's join is complete.
                    clusterA.notifyEvent( new DataEvent( idA, 1, true ) );
                    try {
                        // The 2 s delay leaves time for an early delivery to arrive while
                        // aAnswering is still true. An interrupt only shortens the delay.
                        Thread.sleep( 2000 );
                    } catch ( InterruptedException e ) {
                    }
                    aAnswering = false;
                }
                return super.getId();
            }
        };
        clusterA = admin( Collections.<InetSocketAddress> emptyList(), addressA ).join( a, new EventListener() {
            public void onEvent( Event event ) {
            }
        } );

        final List<Boolean> receivedWhileAAnswering = Collections.synchronizedList( new ArrayList<Boolean>() );
        // This is set only now, so the getId calls during A's own join answer at once.
        bJoining = true;
        admin( addressA, new ArrayList<InetSocketAddress>() ).join( new TestReplica( new ReplicaId( "B" ) ),
            new EventListener() {
                public void onEvent( Event event ) {
                    if ( event instanceof DataEvent ) {
                        receivedWhileAAnswering.add( aAnswering );
                    }
                }
            } );
        // This waits up to 100 × 100 ms = 10 s for B's first data event.
        for ( int i = 0; i < 100 && receivedWhileAAnswering.isEmpty(); i++ ) {
            Thread.sleep( 100 );
        }

        // Exactly one event must arrive, after A answered. True means it arrived before B had
        // joined; an empty list means it was lost.
        assertEquals( Collections.singletonList( false ), receivedWhileAAnswering );
    }
}
