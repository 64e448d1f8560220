package com.rsa.riat.ws.security.trust.authn.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.ims.common.Base64;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;
import com.rsa.riat.ws.security.trust.elements.impl.BinaryExchangeTokenImpl;

/**
 * The token service's SSPI plug-in hands a client's SPNEGO leg to the SSPI service over a socket
 * and reads the service's reply: here a local service that answers as the protocol says.
 */
public class SSPISvcPluginTest {

    private static File propertiesDir;
    private ServerSocket service;
    private ExecutorService serviceThread;

    @BeforeClass
    public static void loadPlugin() throws Exception {
        // createTempFile reserves a unique name; deleting that file and making a folder of the
        // same name gives a unique directory.
        propertiesDir = File.createTempFile( "sspi", "" );
        propertiesDir.delete();
        propertiesDir.mkdir();
        // the plug-in reads its properties directory once, when its class is loaded
        String old = System.getProperty( "properties.directory" );
        System.setProperty( "properties.directory", propertiesDir.getPath() );
        try {
            Class.forName( SSPISvcPlugin.class.getName() );
        } finally {
            // The property is restored right after the load; the class has read it by then.
            if ( old == null ) {
                System.clearProperty( "properties.directory" );
            } else {
                System.setProperty( "properties.directory", old );
            }
        }
    }

    @AfterClass
    public static void removeProperties() {
        new File( propertiesDir, "SPNegoAuthnPlugin.properties" ).delete();
        propertiesDir.delete();
    }

    @Before
    public void startService() throws Exception {
        service = new ServerSocket( 0 );
        serviceThread = Executors.newSingleThreadExecutor();
        // The file is written for each test, after the class is loaded, with that test's port.
        OutputStream os = new FileOutputStream( new File( propertiesDir, "SPNegoAuthnPlugin.properties" ) );
        os.write( ( "com.rsa.sts.sspisvc.host=localhost\ncom.rsa.sts.sspisvc.port=" + service.getLocalPort() + "\n" ).getBytes() );
        os.close();
    }

    @After
    public void stopService() throws Exception {
        // shutdownNow interrupts the service thread; closing the server socket also ends an accept
        // that is still waiting.
        serviceThread.shutdownNow();
        service.close();
    }

    @Test
    public void challengeFromAReplyInSeveralSegmentsIsReadWhole() throws Exception {
        // 300 bytes is more than one byte can count, so both length bytes are used: 300 is 0x012C.
        final byte[] serverToken = new byte[300];
        for ( int i = 0; i < serverToken.length; i++ ) {
            serverToken[i] = (byte) ( i * 7 + 1 );
        }
        serviceThread.submit( new java.util.concurrent.Callable<Void>() {
            public Void call() throws Exception {
                Socket s = service.accept();
                DataInputStream in = new DataInputStream( s.getInputStream() );
                OutputStream out = s.getOutputStream();
                readMessage( in );
                // Ten bytes, with 10 in the header's length bytes, as readMessage expects.
                out.write( new byte[] { 0, 1, 0, 10, 0, 1, 0, 2, 1, 0 } );   // Begin Session reply
                out.flush();
                readMessage( in );
                // 8 + 300 = 308 bytes; bytes 2 and 3 hold 308 (1 and 52), bytes 6 and 7 hold the
                // token's 300 (1 and 44).
                byte[] reply = new byte[8 + serverToken.length];         // Establish Context reply:
                reply[1] = 2;                                            // a Token TLV only
                reply[2] = (byte) ( reply.length >> 8 );
                reply[3] = (byte) reply.length;
                reply[5] = 5;
                reply[6] = (byte) ( serverToken.length >> 8 );
                reply[7] = (byte) serverToken.length;
                System.arraycopy( serverToken, 0, reply, 8, serverToken.length );
                // First 20 bytes, a pause, then the other 288: the plug-in must keep reading until
                // the whole token is in.
                out.write( reply, 0, 20 );
                out.flush();
                Thread.sleep( 300 );
                out.write( reply, 20, reply.length - 20 );
                out.flush();
                return null;
            }
        } );

        STSAuthenticationContext context = new STSAuthenticationContext();
        AuthnInfo info = new SSPISvcPlugin().authenticate( firstLeg( context ) );

        assertEquals( AuthenticationStatus.AUTHENTICATION_INCOMPLETE, info.getAuthenticationStatus() );
        // Base64 of all 300 bytes, so a short read shows up as a different value.
        assertEquals( Base64.encode( serverToken ), ( (BinaryExchangeTokenImpl) info.getChallengeToken() ).getValue() );
        ( (Socket) context.getContext() ).close();
    }

    @Test
    public void connectionOfAFailedFirstLegIsClosed() throws Exception {
        Future<Integer> afterFailure = serviceThread.submit( new java.util.concurrent.Callable<Integer>() {
            public Integer call() throws Exception {
                Socket s = service.accept();
                DataInputStream in = new DataInputStream( s.getInputStream() );
                OutputStream out = s.getOutputStream();
                readMessage( in );
                out.write( new byte[] { 0, 1, 0, 10, 0, 1, 0, 2, 1, 0 } );
                out.flush();
                readMessage( in );
                out.write( new byte[] { 0, 0, 0, 10, 0, 0, 0, 2, 0, 1 } );   // Error reply, code 1
                out.flush();
                // If the plug-in keeps the socket open, this read times out after 5 seconds; if it
                // closed it, read returns -1 at once.
                s.setSoTimeout( 5000 );
                try {
                    return in.read();
                } finally {
                    s.close();
                }
            }
        } );

        try {
            new SSPISvcPlugin().authenticate( firstLeg( new STSAuthenticationContext() ) );
            fail( "an error reply authenticated" );
        } catch ( AuthnPluginException expected ) {
        }
        try {
            // The 10-second wait is longer than the 5-second read timeout, so a socket kept open
            // shows up as an ExecutionException and not as a TimeoutException from get.
            assertEquals( "end of stream on the service side", -1, afterFailure.get( 10, TimeUnit.SECONDS ).intValue() );
        } catch ( java.util.concurrent.ExecutionException e ) {
            if ( e.getCause() instanceof SocketTimeoutException ) {
                fail( "the plug-in kept the connection of the failed leg open" );
            }
            // Any other failure of the service is rethrown as it is.
            throw e;
        }
    }

    private static AuthnRequest firstLeg( STSAuthenticationContext context ) {
        // Base64 of a fixed text, sent as the client's SPNEGO leg with a context id.
        BinaryExchangeTokenImpl leg = new BinaryExchangeTokenImpl(
            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary",
            Base64.encode( "client leg".getBytes() ),
            "http://schemas.xmlsoap.org/ws/2005/02/trust/spnego" );
        leg.setContextId( "urn:ctx-1" );
        AuthnRequest request = new AuthnRequest();
        request.setToken( leg );
        request.setAuthnContext( context );
        request.setAuthnInfo( new AuthnInfo() );
        return request;
    }

    /** Reads one message of the SSPI service protocol: a 4-byte header whose last two bytes give the length. */
    private static void readMessage( DataInputStream in ) throws Exception {
        byte[] header = new byte[4];
        in.readFully( header );
        // Bytes 2 and 3, big-endian, give the length of the whole message, header included, so 4
        // fewer bytes follow: 10 gives 6. A length below 4 throws NegativeArraySizeException.
        int length = ( ( header[2] & 0xFF ) << 8 ) | ( header[3] & 0xFF );
        in.readFully( new byte[length - 4] );
    }
}
