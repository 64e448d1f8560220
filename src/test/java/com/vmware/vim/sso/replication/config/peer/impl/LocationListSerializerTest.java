package com.vmware.vim.sso.replication.config.peer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.vmware.vim.sso.replication.config.ConfigurationException;

/**
 * The replication cluster reads its peers from the operator's peer list file and keeps them in
 * the configuration store as ordered entries.
 */
public class LocationListSerializerTest {

    private static List<InetSocketAddress> parse( String text ) throws ConfigurationException {
        return LocationListSerializer.parsePeerListFile( new ByteArrayInputStream( text.getBytes() ) );
    }

    @Test
    public void peerFileSkipsCommentsAndDropsIPv6Peers() throws Exception {
        List<InetSocketAddress> peers = parse( "# peers\n\n  127.0.0.1:5701  \n[::1]:5702\nlocalhost:5703\n" );
        assertEquals( Arrays.asList( new InetSocketAddress( "127.0.0.1", 5701 ), new InetSocketAddress( "localhost", 5703 ) ), peers );
    }

    @Test
    public void malformedPeerLineFailsTheWholeFile() {
        try {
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
        Collections.reverse( stored );
        stored.add( "not an entry" );

        assertEquals( peers, LocationListSerializer.deSerializeFromConfig( stored ) );
    }
}
