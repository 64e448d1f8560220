package com.rsa.riat.replication.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.listeners.DataListener;

/**
 * A replica downloading transactions from a peer gets them in chunks through the dispatcher, under
 * the id its listener was registered with; the listener is released after the last chunk or an
 * error, and later callbacks for it fail.
 */
public class DataListenerDispatcherTest {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty event list.
     */
    private final List<String> events = new ArrayList<String>();
    private final DataListenerDispatcher dispatcher = new DataListenerDispatcher();

    private final DataListener listener = new DataListener() {
        public int getPreferredChunkSize() {
            return 50;
        }

        public void onData( List<ReplicatedTransactionDTO> data, boolean moreData ) {
            events.add( "data " + data.size() + ( moreData ? " more" : " last" ) );
        }

        public void onError( Exception error ) {
            events.add( "error " + error.getMessage() );
        }
    };

    private static List<ReplicatedTransactionDTO> chunk( int n ) {
        // The listener only counts entries, so null entries serve.
        return new ArrayList<ReplicatedTransactionDTO>( Collections.nCopies( n, (ReplicatedTransactionDTO) null ) );
    }

    @Test
    public void chunksReachTheListenerUntilTheLastOne() {
        String id = dispatcher.registerDataListener( listener );
        // The dispatcher reports the chunk size preferred by the listener registered under this
        // id.
        assertEquals( 50, dispatcher.getPreferredChunkSize( id ) );
        dispatcher.onData( id, chunk( 2 ), true );
        // moreData false marks the last chunk, and after it the id is released.
        dispatcher.onData( id, chunk( 1 ), false );
        assertEquals( "[data 2 more, data 1 last]", events.toString() );
        assertReleased( id );
    }

    @Test
    public void errorEndsTheDownload() {
        String id = dispatcher.registerDataListener( listener );
        // An error releases the listener just as the last chunk does.
        dispatcher.onError( id, new IllegalStateException( "peer offline" ) );
        assertEquals( "[error peer offline]", events.toString() );
        assertReleased( id );
    }

    private void assertReleased( String id ) {
        try {
            // A callback after release throws ReplicationSystemException rather than being dropped
            // quietly.
            dispatcher.onData( id, chunk( 1 ), true );
            fail( "callback reached a released listener" );
        } catch ( ReplicationSystemException expected ) {
        }
    }
}
