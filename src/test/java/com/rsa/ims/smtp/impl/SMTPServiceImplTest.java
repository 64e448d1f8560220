package com.rsa.ims.smtp.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;

/**
 * An administrator tests SMTP settings before saving them: the service sends a message with the
 * given ims.mail.* settings to the named mail server.
 */
public class SMTPServiceImplTest {

    private ServerSocket server;
    /**
     * StringBuffer, because the server thread appends while the test thread reads.
     */
    private final StringBuffer received = new StringBuffer();
    private Thread mailServer;

    @Before
    public void startMailServer() throws Exception {
        // Port 0 takes any free port and the backlog of 1 fits the single connection. The socket
        // binds to localhost only.
        server = new ServerSocket( 0, 1, InetAddress.getByName( "localhost" ) );
        mailServer = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream(), "US-ASCII" ) );
                    OutputStream out = s.getOutputStream();
                    reply( out, "220 localhost" );
                    boolean data = false;
                    // Every command gets 250 except DATA and QUIT. After DATA, lines are only
                    // recorded until a lone ".".
                    for ( String line = in.readLine(); line != null; line = in.readLine() ) {
                        received.append( line ).append( '\n' );
                        if ( data ) {
                            if ( line.equals( "." ) ) {
                                data = false;
                                reply( out, "250 queued" );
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
                    received.append( "SERVER ERROR " ).append( e );
                }
            }
        };
        mailServer.start();
    }

    private static void reply( OutputStream out, String line ) throws Exception {
        out.write( ( line + "\r\n" ).getBytes( "US-ASCII" ) );
        out.flush();
    }

    @After
    public void stopMailServer() throws Exception {
        // Closing the socket ends an accept() that never got a connection. That thread then
        // records a SERVER ERROR, after the assertions have run.
        server.close();
    }

    private NameValuePair[] settings() {
        return new NameValuePair[] { new NameValuePair( "ims.mail.smtp.host", "localhost" ),
            new NameValuePair( "ims.mail.smtp.port", String.valueOf( server.getLocalPort() ) ) };
    }

    @Test
    public void testMessageIsSentWithTheGivenSettings() throws Exception {
        new SMTPServiceImpl().sendMail( null, settings(), "admin@example.com", "ops@example.com", "SMTP test", "It works" );
        // This waits up to 10 s for QUIT, so the whole session is recorded before it is checked.
        mailServer.join( 10000 );

        String session = received.toString();
        assertTrue( session, session.contains( "MAIL FROM:<admin@example.com>" ) );
        assertTrue( session, session.contains( "RCPT TO:<ops@example.com>" ) );
        assertTrue( session, session.contains( "Subject: SMTP test" ) );
        assertTrue( session, session.contains( "It works" ) );
    }

    @Test
    public void missingRecipientIsRefusedBeforeConnecting() throws Exception {
        try {
            new SMTPServiceImpl().sendMail( null, settings(), "admin@example.com", "", "SMTP test", "x" );
            fail( "sent without a recipient" );
        } catch ( InvalidArgumentException e ) {
            assertEquals( "INVALID_ARGUMENT", e.getMessageKey() );
        }
        // Lines are recorded only once the client sends them, so empty means no command reached
        // the server.
        assertEquals( "", received.toString() );
    }
}
