package com.vmware.vim.sso.replication.config.peer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;
import com.vmware.vim.sso.replication.config.ConfigurationException;

/**
 * The replication cluster reads its peers from the operator's peer list file and keeps them in
 * the configuration store as ordered entries.
 */
public class LocationListSerializerTest {

    private static List<InetSocketAddress> parse( String text ) throws ConfigurationException {
        // The text is plain ASCII, so the platform charset used by getBytes does not change it.
        return LocationListSerializer.parsePeerListFile( new ByteArrayInputStream( text.getBytes() ) );
    }

    @Test
    public void peerFileSkipsCommentsAndDropsIPv6Peers() throws Exception {
        // The comment line, the blank line and the spaces around a peer are skipped. The IPv6 peer
        // is dropped without failing the file, and the remaining peers keep their file order.
        List<InetSocketAddress> peers = parse( "# peers\n\n  127.0.0.1:5701  \n[::1]:5702\nlocalhost:5703\n" );
        assertEquals( Arrays.asList( new InetSocketAddress( "127.0.0.1", 5701 ), new InetSocketAddress( "localhost", 5703 ) ), peers );
    }

    @Test
    public void malformedPeerLineFailsTheWholeFile() {
        try {
            // The first line is valid, but a single line without a port fails the whole file; no
            // partial list is returned.
            parse( "127.0.0.1:5701\nlocalhost\n" );
            fail( "line without a port accepted" );
        } catch ( ConfigurationException expected ) {
        }
    }

    @Test
    public void storedEntriesComeBackInTheirOriginalOrder() {
        List<InetSocketAddress> peers = Arrays.asList( new InetSocketAddress( "127.0.0.3", 3 ),
            new InetSocketAddress( "127.0.0.1", 1 ), new InetSocketAddress( "127.0.0.2", 2 ) );
        List<String> stored = new ArrayList<String>( LocationListSerializer.serializeToConfig( peers ) );
        assertEquals( "0|3|127.0.0.3", stored.get( 0 ) );
        // Reversing the entries and adding one that does not parse shows that the index, not the
        // list order, decides the result, and that unparsable entries are skipped.
        Collections.reverse( stored );
        stored.add( "not an entry" );

        assertEquals( peers, LocationListSerializer.deSerializeFromConfig( stored ) );
    }

    @Test
    public void peerReportedOnAThreadWithoutIdentityIsKeptForTheNextStart() throws Exception {
        // the node's configuration, which (as the server's, with its authorization) only a caller
        // with rights reads or changes: here the system
        final Map<Object, Object> stored = new HashMap<Object, Object>();
        // Any call not made as the system gets InsufficientPrivilegeException.
        final ConfigurationService config = (ConfigurationService) Proxy.newProxyInstance( getClass().getClassLoader(),
            new Class<?>[] { ConfigurationService.class }, new InvocationHandler() {
                public Object invoke( Object proxy, Method method, Object[] args ) throws Exception {
                    if ( !SecurityContext.isSystem( SecurityContext.getCurrentSubject() ) ) {
                        throw new InsufficientPrivilegeException( SecurityContext.getCallerPrincipal() + " does not have permission" );
                    }
                    if ( "getHomeInstanceID".equals( method.getName() ) ) {
                        return new IMSGUID( "000000000000000000001000c0011000" );
                    }
                    // Until something is stored, getConfiguration throws DataNotFoundException, as
                    // for a node with no configuration.
                    if ( "getConfiguration".equals( method.getName() ) && stored.isEmpty() ) {
                        throw new DataNotFoundException( "No data found", "NOT_FOUND" );
                    }
                    if ( "setConfiguration".equals( method.getName() ) ) {
                        stored.putAll( (Map<?, ?>) args[1] );
                    }
                    // getConfiguration returns a copy, so callers cannot change stored directly.
                    return "getConfiguration".equals( method.getName() ) ? new HashMap<Object, Object>( stored ) : null;
                }
            } );
        // made as the replication bootstrap makes it, as the system
        PrivilegedExceptionAction<PersistentPeerListMaintainer> start = new PrivilegedExceptionAction<PersistentPeerListMaintainer>() {
            public PersistentPeerListMaintainer run() {
                return new PersistentPeerListMaintainer( config, 16 );
            }
        };
        final PersistentPeerListMaintainer maintainer = SecurityContext.doAsSystem( start );
        // as Hazelcast reports a member that joined: on its own thread, without identity
        Thread cluster = new Thread() {
            public void run() {
                // This runs without a system subject on this thread. The write must still reach
                // stored, or the next start finds no peer.
                maintainer.peerAdded( new InetSocketAddress( "127.0.0.1", 5802 ) );
            }
        };
        cluster.start();
        // join waits for the write to finish before the check.
        cluster.join();

        // the next start reads it from the configuration
        assertEquals( Arrays.asList( new InetSocketAddress( "127.0.0.1", 5802 ) ), SecurityContext.doAsSystem( start ).getKnownPeers() );
    }
}
