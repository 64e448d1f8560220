package com.rsa.ims.authn.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.security.PrivilegedExceptionAction;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import com.rsa.authn.LoginCommand;
import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.authn.data.FieldParameterDTO;
import com.rsa.command.CommandTarget;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextFactory;
import com.rsa.ims.authn.AuthenticationContextModifier;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.ParameterConverter;
import com.rsa.ims.authn.PrincipalLocator;
import com.rsa.ims.authn.impl.handler.PrincipalPreloginHandler;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ContextLoaderListener;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.security.SecurityContext;

/**
 * A login over the command server runs through the identity core's authentication broker and its
 * handler chain; the session it needs is made at its first use and ends at the key manager, which
 * cannot start here. The bootstrap data (installer's files, loaded by the embedded database) holds
 * this node's instance and an administrator whose stored password the password check reads.
 */
public class LoginThroughBrokerTest {

    private static final String SESSION_KEY_ERROR = "failed to get key: ims:session:id:hmac:key";

    @BeforeClass
    public static void startServerContext() throws Exception {
        if ( ComponentUtils.getProvider() == null ) {
            System.setProperty( "com.rsa.instanceName", "localhost" );
            System.setProperty( "properties.directory", "target/classes" );
            ServerSocket s = new ServerSocket( 0 );
            System.setProperty( "embedded.db.port", String.valueOf( s.getLocalPort() ) );
            s.close();
            System.setProperty( "embedded.db.location", new File( System.getProperty( "java.io.tmpdir" ), "ims-db-login-" + System.nanoTime() ).getPath() );
            new ContextLoaderListener().contextInitialized( new ServletContextEvent( new MockServletContext( "file:src/main/webapp/ims" ) ) );
        }
    }

    private static LoginCommand login( String user, String password ) {
        LoginCommand cmd = new LoginCommand();
        cmd.setAuthenticationMethodId( "RSA_Password" );
        cmd.setParameters( new AbstractParameterDTO[] {
            new FieldParameterDTO( "AUTHENTICATIONSERVICE_PRINCIPALID", user ),
            new FieldParameterDTO( "PASSWORD_CREDENTIAL", password ) } );
        return cmd;
    }

    private static String trace( Throwable t ) {
        StringWriter w = new StringWriter();
        t.printStackTrace( new PrintWriter( w ) );
        return w.toString();
    }

    @Test
    public void loginRunsThroughTheBrokerChainToTheSessionKey() throws Exception {
        CommandTarget target = (CommandTarget) ComponentUtils.getBean( "LocalTransactionalCommandTarget" );
        for ( String user : new String[] { "nobody", "admin" } ) {
            try {
                login( user, "wrong" ).execute( target );
                fail( "login of " + user + " passed without a session key" );
            } catch ( Exception e ) {
                String trace = trace( e );
                assertTrue( trace, trace.contains( SESSION_KEY_ERROR ) );
                assertTrue( trace, trace.contains( "AuthenticationBrokerImpl.login" ) );
                assertTrue( trace, trace.contains( "PrincipalPreloginHandler" ) );
                assertFalse( trace, trace.contains( "ClassCastException" ) );
            }
        }
    }

    @Test
    public void bootstrapAdministratorIsRefusedByThePasswordCheck() throws Exception {
        final IMSUtil util = (IMSUtil) ComponentUtils.getBean( "IMSUtil" );
        for ( final String user : new String[] { "admin", "nobody" } ) {
            try {
                SecurityContext.doAsSystem( new PrivilegedExceptionAction<Object>() {
                    public Object run() throws Exception {
                        util.validateUserNamePassword( user, "wrong", null );
                        return null;
                    }
                } );
                fail( user + " accepted with a wrong password" );
            } catch ( AuthnPluginException e ) {
                assertEquals( user.equals( "admin" ) ? STSMessageKey.STS_AUTHENTICATION_FAILED : STSMessageKey.INVALID_USER,
                    e.getMessageKey() );
            }
        }
    }

    @Test
    public void newPasswordHashesAreSaltedAndCompare() {
        PasswordHandler handler = (PasswordHandler) ComponentUtils.getBean( "PasswordHandler" );
        String first = handler.encode( "secret", "SSHA256", 5 );
        assertFalse( first.equals( handler.encode( "secret", "SSHA256", 5 ) ) );
        assertTrue( handler.compare( "secret", first, 5 ) );
        assertFalse( handler.compare( "other", first, 5 ) );
    }

    @Test
    public void syntegraHashesCompareWithTheirCase() {
        PasswordHandler handler = (PasswordHandler) ComponentUtils.getBean( "PasswordHandler" );
        // "Password" as a Syntegra store holds it
        String stored = "{SYNTEGRA}sBPPTLQG";
        assertTrue( handler.compare( "Password", stored, 0 ) );
        assertFalse( handler.compare( "pASSWORD", stored, 0 ) );
    }

    @Test
    public void instanceRowFollowsTheNodeWithANewId() throws Exception {
        DataSource db = (DataSource) ComponentUtils.getBean( "dataSource" );
        Statement s = db.getConnection().createStatement();
        try {
            ResultSet rs = s.executeQuery( "SELECT ID FROM IMS_INSTANCE WHERE NAME = 'localhost'" );
            assertTrue( rs.next() );
            String id = rs.getString( 1 );
            assertFalse( "000000000000000000001000c0011000".equals( id ) );
            assertEquals( id, HomeInstanceID.get().getId() );
            rs = s.executeQuery( "SELECT COUNT(*) FROM IMS_CONFIG_VALUE WHERE INSTANCE_ID = '" + id + "'" );
            rs.next();
            assertTrue( rs.getInt( 1 ) > 0 );
        } finally {
            s.getConnection().close();
        }
    }

    @Test
    public void credentialValidationOfADisabledPrincipalStopsTheChain() throws Exception {
        // a validation carries no session, so the handler needs no session store (the server's
        // one waits on the key manager, which cannot start here)
        PrincipalPreloginHandler handler = new PrincipalPreloginHandler();
        handler.setAuthenticationObjectLocator( (AuthenticationObjectLocator) ComponentUtils.getBean( "AuthenticationObjectLocator" ) );
        handler.setAuthenticationCache( (AuthenticationCache) ComponentUtils.getBean( "AuthenticationCache" ) );
        handler.setContextModifier( (AuthenticationContextModifier) ComponentUtils.getBean( "AuthenticationContextModifier" ) );
        handler.setPrincipalLocator( (PrincipalLocator) ComponentUtils.getBean( "PrincipalLocator" ) );
        handler.setSessionMetadataHelper( new SessionMetadataHelperImpl() );
        ParameterConverter converter = (ParameterConverter) ComponentUtils.getBean( "ParameterConverter" );
        // as the validate command asks: no session, the method, a credential validation
        AuthenticationContext context = ( (AuthenticationContextFactory) ComponentUtils.getBean( "AuthenticationContextFactory" ) )
            .getLoginContext( null, false, false, null, "RSA_Password", true,
                converter.convertParameterDTOs( login( "admin", "wrong" ).getParameters() ), null, null, null, false, null );
        final boolean[] next = { false };
        HandlerChain chain = new HandlerChain() {
            public void executeNext( AuthenticationContext c ) {
                next[0] = true;
            }
            public boolean isEndOfChain() {
                return false;
            }
        };
        // the administrator, disabled for this run and read afresh past the principal caches
        PrincipalAdministration principals = (PrincipalAdministration) ComponentUtils.getBean( "PrincipalAdministration" );
        Statement s = ( (DataSource) ComponentUtils.getBean( "dataSource" ) ).getConnection().createStatement();
        try {
            s.executeUpdate( "UPDATE IMS_PRINCIPAL_DATA SET ENABLE_FLAG = 0 WHERE LOGINUID = 'admin'" );
            principals.flushCaches();
            handler.execute( chain, context );
        } finally {
            s.executeUpdate( "UPDATE IMS_PRINCIPAL_DATA SET ENABLE_FLAG = 1 WHERE LOGINUID = 'admin'" );
            principals.flushCaches();
            s.getConnection().close();
        }
        assertEquals( AuthenticationState.FAILED, context.getAuthenticationState() );
        assertFalse( "the method's login ran for a disabled principal", next[0] );
    }
}
