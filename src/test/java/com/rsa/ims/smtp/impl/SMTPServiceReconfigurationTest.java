package com.rsa.ims.smtp.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;

/**
 * The SMTP settings change while the service is sending a message over its shared connection: the
 * send finishes and the service then takes up the new settings.
 */
public class SMTPServiceReconfigurationTest {

    private ServerSocket server;
    private final StringBuffer delivered = new StringBuffer();
    /**
     * Counted down when the first connection has taken the whole message.
     */
    private final CountDownLatch firstMessageEnded = new CountDownLatch( 1 );
    /**
     * Holds the first connection open until the test lets it drop.
     */
    private final CountDownLatch dropFirstConnection = new CountDownLatch( 1 );

    @After
    public void stopMailServer() throws Exception {
        // Releases a first connection still waiting, so its thread does not outlive the test.
        dropFirstConnection.countDown();
        if ( server != null ) {
            server.close();
        }
    }

    // The first connection takes the message but drops before it answers the end of the data.
    private void startMailServer() throws Exception {
        // A backlog of 5 leaves room for the service to connect again after the first connection
        // drops.
        server = new ServerSocket( 0, 5, InetAddress.getByName( "localhost" ) );
        Thread acceptor = new Thread() {
            public void run() {
                try {
                    // Each connection talks on its own thread, so the first can block while a
                    // later one delivers.
                    for ( int n = 0;; n++ ) {
                        final Socket s = server.accept();
                        // Only connection 0 drops the message.
                        final boolean first = n == 0;
                        Thread conversation = new Thread() {
                            public void run() {
                                converse( s, first );
                            }
                        };
                        conversation.setDaemon( true );
                        conversation.start();
                    }
                } catch ( Exception closed ) {
                }
            }
        };
        acceptor.setDaemon( true );
        acceptor.start();
    }

    private void converse( Socket s, boolean first ) {
        try {
            BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream(), "US-ASCII" ) );
            OutputStream out = s.getOutputStream();
            reply( out, "220 localhost" );
            boolean data = false;
            StringBuilder message = new StringBuilder();
            for ( String line = in.readLine(); line != null; line = in.readLine() ) {
                if ( data ) {
                    if ( line.equals( "." ) ) {
                        data = false;
                        // The first connection never answers the end of the data and is closed
                        // without recording anything. Anything in delivered therefore came through
                        // a later connection.
                        if ( first ) {
                            firstMessageEnded.countDown();
                            dropFirstConnection.await();
                            break;
                        }
                        delivered.append( message );
                        reply( out, "250 queued" );
                    } else {
                        message.append( line ).append( '\n' );
                    }
                } else if ( line.startsWith( "DATA" ) ) {
                    data = true;
                    reply( out, "354 go ahead" );
                } else if ( line.startsWith( "QUIT" ) ) {
                    reply( out, "221 bye" );
                    break;
                } else {
                    reply( out, "250 ok" );
                }
            }
            s.close();
        } catch ( Exception e ) {
        }
    }

    private static void reply( OutputStream out, String line ) throws Exception {
        out.write( ( line + "\r\n" ).getBytes( "US-ASCII" ) );
        out.flush();
    }

    /**
     * The proxy answers only the home instance id and the two-argument getConfiguration. Any other
     * call throws, so a new dependency of the service fails the test.
     */
    private ConfigurationService settings() {
        final IMSGUID home = new IMSGUID();
        return (ConfigurationService) Proxy.newProxyInstance( getClass().getClassLoader(),
            new Class[] { ConfigurationService.class }, new InvocationHandler() {
                public Object invoke( Object proxy, Method method, Object[] args ) {
                    if ( method.getName().equals( "getHomeInstanceID" ) ) {
                        return home;
                    }
                    if ( method.getName().equals( "getConfiguration" ) && args.length == 2 ) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put( "ims.mail.smtp.host", "localhost" );
                        // The port is read when asked for, so the server must be started before
                        // init.
                        map.put( "ims.mail.smtp.port", String.valueOf( server.getLocalPort() ) );
                        return map;
                    }
                    throw new UnsupportedOperationException( method.getName() );
                }
            } );
    }

    @Test
    public void sendingWhileTheSettingsChangeFinishes() throws Exception {
        startMailServer();
        final SMTPServiceImpl service = new SMTPServiceImpl();
        service.setConfigService( settings() );
        service.init();

        Thread sender = new Thread() {
            public void run() {
                try {
                    service.sendMail( "admin@example.com", "ops@example.com", "Password expiry", "Your password expires soon",
                        false, false, false );
                } catch ( Exception e ) {
                    delivered.append( "SEND FAILED " ).append( e );
                }
            }
        };
        sender.setDaemon( true );
        sender.start();
        assertTrue( "the message never reached the server", firstMessageEnded.await( 10, TimeUnit.SECONDS ) );

        Thread reconfigure = new Thread() {
            public void run() {
                service.onApplicationEvent( new ConfigurationChangeEvent( this, "instance",
                    Collections.singleton( "ims.mail.smtp.host" ) ) );
            }
        };
        reconfigure.setDaemon( true );
        reconfigure.start();
        // the new settings wait for the send that is under way
        for ( int i = 0; i < 200 && reconfigure.getState() != Thread.State.WAITING; i++ ) {
            Thread.sleep( 10 );
        }
        // Only now does the first connection drop, so the send fails while the new settings are
        // waiting.
        dropFirstConnection.countDown();

        sender.join( 10000 );
        reconfigure.join( 10000 );
        // Both threads must end within 10 s. A deadlock between the send and the reconfiguration
        // shows here.
        assertFalse( "the send hangs", sender.isAlive() );
        assertFalse( "the reconfiguration hangs", reconfigure.isAlive() );
        String mail = delivered.toString();
        // delivered holds only what later connections received, so this proves the message was
        // sent again.
        assertTrue( mail, mail.contains( "Subject: Password expiry" ) );
        assertTrue( mail, mail.contains( "Your password expires soon" ) );
    }
}
