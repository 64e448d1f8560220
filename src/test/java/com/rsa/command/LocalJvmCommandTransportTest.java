package com.rsa.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.remoting.RemoteConnectFailureException;

import com.rsa.authmgr.admin.authnartifact.GenerateAuthnArtifactCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.ims.common.security.localjvmservice.LocalJvmServiceTransport;
import com.rsa.ims.components.spring.remoting.LocalJvmServiceClientInterceptor;
import com.rsa.ims.components.spring.remoting.LocalJvmServiceDispatcher;
import com.rsa.ims.components.spring.remoting.LocalJvmServiceExporter;

/**
 * A tool running in the server's JVM sends its commands to the command server over the local-JVM
 * transport: the command is serialized to the exported server and its result comes back.
 */
public class LocalJvmCommandTransportTest {

    /**
     * The exporter side and the client side meet only through this URL, so both must use exactly
     * the same string.
     */
    private static final String URL = "localjvm://test/CommandServer";
    private LocalJvmServiceDispatcher dispatcher;
    private GenerateAuthnArtifactCommand seenByServer;

    /**
     * Runs before each test, so every test gets a freshly exported server under the same URL.
     */
    @Before
    public void exportCommandServer() throws Exception {
        LocalJvmServiceExporter exporter = new LocalJvmServiceExporter();
        exporter.setServiceInterface( CommandServerInterface.class );
        exporter.setService( new CommandServerInterface() {
            public TargetableCommand executeCommand( String sessionId, TargetableCommand cmd ) throws CommandException {
                // This cast holds only because every test sends a GenerateAuthnArtifactCommand.
                // Any other command would fail on the server side with a ClassCastException.
                seenByServer = (GenerateAuthnArtifactCommand) cmd;
                if ( "gone".equals( seenByServer.getSessionId() ) ) {
                    // A session id of "gone" makes the server throw, so the failure path can be
                    // checked without a real session store.
                    throw new DataNotFoundException( "no session", "SESSION_NOT_FOUND" );
                }
                seenByServer.setAuthnArtifact( "artifact-for-" + seenByServer.getSessionId() );
                return cmd;
            }
        } );
        exporter.afterPropertiesSet();
        dispatcher = new LocalJvmServiceDispatcher();
        dispatcher.setServiceUrl( URL );
        dispatcher.setServiceExporter( exporter );
        // Called after all setters, as a Spring container would call it. The
        // duplicate-registration check below relies on the URL being taken once this returns.
        dispatcher.afterPropertiesSet();
    }

    @After
    public void unexport() throws Exception {
        dispatcher.destroy();
    }

    /**
     * Builds a new client for each send. It knows the server only by URL, so a send fails once
     * that URL has been unexported.
     */
    private static LocalJvmServiceCommandTarget target() {
        LocalJvmServiceClientInterceptor interceptor = new LocalJvmServiceClientInterceptor();
        interceptor.setServiceUrl( URL );
        interceptor.setServiceInterface( CommandServerInterface.class );
        LocalJvmServiceCommandTarget target = new LocalJvmServiceCommandTarget();
        target.setInterceptor( interceptor );
        return target;
    }

    @Test
    public void commandIsSerializedToTheServerAndItsResultComesBack() throws Exception {
        GenerateAuthnArtifactCommand cmd = new GenerateAuthnArtifactCommand();
        cmd.setSessionId( "s1" );
        cmd.execute( target() );
        // The server saw a different instance because the command was serialized. The artifact
        // therefore reached cmd only by being copied back from the returned command.
        assertNotSame( cmd, seenByServer );
        assertEquals( "artifact-for-s1", cmd.getAuthnArtifact() );
    }

    @Test
    public void serverFailureReachesTheToolAsItsOwnType() throws Exception {
        GenerateAuthnArtifactCommand cmd = new GenerateAuthnArtifactCommand();
        cmd.setSessionId( "gone" );
        try {
            cmd.execute( target() );
            fail( "server failure lost" );
        } catch ( DataNotFoundException e ) {
            // The message key survives the trip, so the caller can branch on it as it would on a
            // local failure.
            assertEquals( "SESSION_NOT_FOUND", e.getMessageKey() );
        }
    }

    @Test
    public void oneServicePerUrlAndNoneAfterUnexport() throws Exception {
        try {
            // A second service on a URL already in use is refused; it does not replace the first.
            LocalJvmServiceTransport.registerService( URL, new LocalJvmServiceExporter() );
            fail( "second service registered on one URL" );
        } catch ( IllegalArgumentException expected ) {
        }
        // Unexporting frees the URL. A send then fails with Spring's connect failure, not with a
        // command exception.
        dispatcher.destroy();
        GenerateAuthnArtifactCommand cmd = new GenerateAuthnArtifactCommand();
        cmd.setSessionId( "s1" );
        try {
            cmd.execute( target() );
            fail( "command sent to an unexported server" );
        } catch ( RemoteConnectFailureException expected ) {
        }
    }
}
