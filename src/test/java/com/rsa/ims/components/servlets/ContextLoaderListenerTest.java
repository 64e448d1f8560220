package com.rsa.ims.components.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.PrivilegedExceptionAction;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletContextEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.HttpRequestHandler;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.rsa.admin.AddGroupCommand;
import com.rsa.admin.GetMemberGroupsForGroupCommand;
import com.rsa.admin.LinkGroupGroupsCommand;
import com.rsa.admin.PagedSearchGroupsCommand;
import com.rsa.admin.data.GroupDTO;
import com.rsa.admin.data.search.PagedSearchRequest;
import com.rsa.command.CommandTarget;
import com.rsa.command.ConnectionFactory;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.topology.servlets.IMSHealthCheckServlet;
import com.rsa.security.SecurityContext;
import com.rsa.topology.GetTopologyCommand;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.xml.ws.transport.http.servlet.WSServlet;
import com.sun.xml.ws.transport.http.servlet.WSServletContextListener;

/**
 * The ims web app as Tomcat deploys it: its listener loads the server context (beanRefContext.xml, key
 * "ims") over the embedded database, registers the component provider and starts the web application
 * context under it; a client command then runs through the /ims/CommandServer exporter.
 */
public class ContextLoaderListenerTest {

    /**
     * Static, because the web app is deployed once for the whole class.
     */
    private static MockServletContext servletContext;
    private static HttpServer endpoint;

    @BeforeClass
    public static void deployWebApp() throws Exception {
        // These properties are set before the listener runs, because loading the server context
        // reads them.
        System.setProperty( "com.rsa.instanceName", "localhost" );
        System.setProperty( "properties.directory", "target/classes" );
        // A free port and a fresh directory keep the embedded database apart from any other
        // instance.
        System.setProperty( "embedded.db.port", String.valueOf( freePort() ) );
        System.setProperty( "embedded.db.location", new File( System.getProperty( "java.io.tmpdir" ), "ims-db-web-" + System.nanoTime() ).getPath() );
        // The resource base is the web app's own directory, so its configuration is what loads.
        servletContext = new MockServletContext( "file:src/main/webapp/ims" );
        new ContextLoaderListener().contextInitialized( new ServletContextEvent( servletContext ) );
    }

    @AfterClass
    public static void stopEndpoint() {
        // Only the command server test creates the endpoint; it is null if that test did not run.
        if ( endpoint != null ) {
            endpoint.stop( 0 );
        }
        // Cleared so other test classes in the same JVM do not see them.
        System.clearProperty( "java.naming.provider.url" );
        System.clearProperty( "properties.directory" );
    }

    @Test
    public void webAppStartsOnTheServerContext() {
        assertNotNull( ComponentUtils.getProvider() );
        WebApplicationContext web = WebApplicationContextUtils.getRequiredWebApplicationContext( servletContext );
        ApplicationContext server = web.getParent();
        assertNotNull( server );
        // The web context's parent is the server context, which shares the provider's bean
        // factory.
        assertSame( ( (ConfigurableApplicationContext) server ).getBeanFactory(), ComponentUtils.getProvider().getBeanFactory() );
    }

    @Test
    public void clientCommandRunsThroughTheCommandServerAndHealthCheck() throws Exception {
        WebApplicationContext web = WebApplicationContextUtils.getRequiredWebApplicationContext( servletContext );
        final HttpRequestHandler commandServer = (HttpRequestHandler) web.getBean( "CommandServer" );
        int port = freePort();
        endpoint = HttpServer.create( new InetSocketAddress( "localhost", port ), 0 );
        // Bridges the JDK HTTP server to the CommandServer bean through mock request and response
        // objects, so the client goes over real HTTP without a servlet container.
        endpoint.createContext( "/ims/CommandServer", new HttpHandler() {
            public void handle( HttpExchange exchange ) throws IOException {
                MockHttpServletRequest request = new MockHttpServletRequest( "POST", "/ims/CommandServer" );
                request.setContent( exchange.getRequestBody().readAllBytes() );
                request.setContentType( exchange.getRequestHeaders().getFirst( "Content-Type" ) );
                MockHttpServletResponse response = new MockHttpServletResponse();
                try {
                    commandServer.handleRequest( request, response );
                } catch ( Exception e ) {
                    // An exception becomes a 500 reply, so the client gets an answer rather than a
                    // dropped exchange.
                    response.setStatus( 500 );
                }
                byte[] body = response.getContentAsByteArray();
                exchange.sendResponseHeaders( response.getStatus(), body.length );
                OutputStream out = exchange.getResponseBody();
                out.write( body );
                out.close();
            }
        } );
        endpoint.start();
        // Set after the endpoint has started; the client target obtained below is aimed at it
        // through this property.
        System.setProperty( "java.naming.provider.url", "http://localhost:" + port + "/ims/CommandServer" );

        GetTopologyCommand command = new GetTopologyCommand();
        command.execute( ConnectionFactory.getTarget() );
        assertTrue( command.isPrimary() );
        // The primary instance guid is "ims." followed by the home instance id.
        assertEquals( "ims." + com.rsa.ims.common.HomeInstanceID.get().getId(), command.getPrimaryInstanceGuid() );

        MockServletConfig config = new MockServletConfig( servletContext, "IMSHealthCheck" );
        // The health check sends its command through the target named here.
        config.addInitParameter( "commandTargetName", "PrimaryCommandTarget" );
        IMSHealthCheckServlet health = new IMSHealthCheckServlet();
        health.init( config );
        MockHttpServletRequest request = new MockHttpServletRequest( "GET", "/ims/isPrimarySite" );
        // The path info selects the check; the expected reply body is YES.
        request.setPathInfo( "/isPrimarySite" );
        MockHttpServletResponse response = new MockHttpServletResponse();
        health.service( request, response );
        assertEquals( 200, response.getStatus() );
        assertEquals( "YES", response.getContentAsString().trim() );
    }

    @Test
    public void tokenServiceRefusesAnUnknownUser() throws Exception {
        // The JAX-WS listener must run before WSServlet.init, which reads the endpoints the
        // listener registers in the servlet context.
        new WSServletContextListener().contextInitialized( new ServletContextEvent( servletContext ) );
        WSServlet sts = new WSServlet();
        sts.init( new MockServletConfig( servletContext, "STSService" ) );
        MockHttpServletRequest request = new MockHttpServletRequest( "POST", "/ims/STSService" );
        request.setContextPath( "/ims" );
        request.setServletPath( "/STSService" );
        request.setContentType( "text/xml; charset=utf-8" );
        request.addHeader( "Content-Type", "text/xml; charset=utf-8" );
        request.addHeader( "SOAPAction", "\"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue\"" );
        // The timestamp is in UTC 'Z' form, created a minute ago and expiring in five minutes. The
        // request is current, so a refusal comes from the unknown user rather than from the
        // timestamp.
        SimpleDateFormat utc = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
        utc.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        long now = System.currentTimeMillis();
        request.setContent( ( "<S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/'"
            + " xmlns:wst='http://docs.oasis-open.org/ws-sx/ws-trust/200512'"
            + " xmlns:wsse='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd'"
            + " xmlns:wsu='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd'>"
            + "<S:Header><wsse:Security><wsu:Timestamp><wsu:Created>" + utc.format( new Date( now - 60000 ) ) + "</wsu:Created>"
            + "<wsu:Expires>" + utc.format( new Date( now + 300000 ) ) + "</wsu:Expires></wsu:Timestamp><wsse:UsernameToken><wsse:Username>nobody</wsse:Username>"
            + "<wsse:Password>secret</wsse:Password></wsse:UsernameToken></wsse:Security></S:Header>"
            + "<S:Body><wst:RequestSecurityToken><wst:TokenType>urn:oasis:names:tc:SAML:2.0:assertion</wst:TokenType>"
            + "<wst:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</wst:RequestType>"
            + "</wst:RequestSecurityToken></S:Body></S:Envelope>" ).getBytes( "UTF-8" ) );
        MockHttpServletResponse response = new MockHttpServletResponse();
        sts.service( request, response );
        String reply = response.getContentAsString();
        // The failure message carries the status and the body.
        assertTrue( response.getStatus() + " " + reply, reply.contains( "FailedAuthentication" ) );
    }

    @Test
    public void groupsAreAddedLinkedAndSearchedPageByPage() throws Exception {
        final String source = "ims.000000000000000000001000d0011000";
        final String domain = "ims.000000000000000000001000e0011000";
        final CommandTarget target = (CommandTarget) ComponentUtils.getBean( "LocalTransactionalCommandTarget" );
        final PagedSearchGroupsCommand search = new PagedSearchGroupsCommand();
        final GetMemberGroupsForGroupCommand members = new GetMemberGroupsForGroupCommand();
        SecurityContext.doAsSystem( new PrivilegedExceptionAction<Object>() {
            public Object run() throws Exception {
                String[] ids = new String[3];
                // Names are added out of order and in mixed case.
                String[] names = { "beta", "Alpha", "gamma" };
                for ( int i = 0; i < names.length; i++ ) {
                    GroupDTO group = new GroupDTO();
                    group.setName( names[i] );
                    group.setSecurityDomainGuid( domain );
                    group.setIdentitySourceGuid( source );
                    AddGroupCommand add = new AddGroupCommand();
                    add.setGroup( group );
                    add.execute( target );
                    ids[i] = add.getGuid();
                }
                LinkGroupGroupsCommand link = new LinkGroupGroupsCommand();
                link.setIdentitySourceGuid( source );
                link.setParentGroupGuids( new String[] { ids[0] } );
                // beta becomes the parent of Alpha and gamma.
                link.setSubGroupGuids( new String[] { ids[1], ids[2] } );
                link.execute( target );

                search.setIdentitySourceGuid( source );
                search.setSecurityDomainGuid( domain );
                // Sorted by name, the groups read Alpha, beta, gamma. This page starts at gamma,
                // the last one, so no more follow.
                PagedSearchRequest secondPage = new PagedSearchRequest( 2, 2 );
                secondPage.setSortFieldName( "name" );
                search.setRequest( secondPage );
                search.execute( target );
                members.setIdentitySourceGuid( source );
                members.setGuid( ids[0] );
                PagedSearchRequest descending = new PagedSearchRequest( 10, 0 );
                // The sort field is given as "NAME" here and "name" above; both are accepted.
                descending.setSortFieldName( "NAME" );
                descending.setOrderBy( "desc" );
                members.setRequest( descending );
                members.execute( target );
                return null;
            }
        } );

        // The total counts all three groups, though the page holds fewer.
        assertEquals( 3, search.getResult().getTotal() );
        assertEquals( "gamma", ( (GroupDTO) search.getResult().getPagedResult()[0] ).getName() );
        assertFalse( search.getResult().isHasMore() );
        // beta's members are its two subgroups, gamma first in descending order.
        assertEquals( 2, members.getResult().getTotal() );
        assertEquals( "gamma", ( (GroupDTO) members.getResult().getPagedResult()[0] ).getName() );
        assertEquals( "Alpha", ( (GroupDTO) members.getResult().getPagedResult()[1] ).getName() );
    }

    /**
     * Binds port 0 to get an unused port from the system, then releases it for the caller to bind.
     */
    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket( 0 );
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
