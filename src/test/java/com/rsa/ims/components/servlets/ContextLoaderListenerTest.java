package com.rsa.ims.components.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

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

import com.rsa.command.ConnectionFactory;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.topology.servlets.IMSHealthCheckServlet;
import com.rsa.topology.GetTopologyCommand;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The ims web app as Tomcat deploys it: its listener loads the server context (beanRefContext.xml, key
 * "ims") over the embedded database, registers the component provider and starts the web application
 * context under it; a client command then runs through the /ims/CommandServer exporter.
 */
public class ContextLoaderListenerTest {

    private static MockServletContext servletContext;
    private static HttpServer endpoint;

    @BeforeClass
    public static void deployWebApp() throws Exception {
        System.setProperty( "com.rsa.instanceName", "localhost" );
        System.setProperty( "embedded.db.port", String.valueOf( freePort() ) );
        System.setProperty( "embedded.db.location", new File( System.getProperty( "java.io.tmpdir" ), "ims-db-web-" + System.nanoTime() ).getPath() );
        servletContext = new MockServletContext( "file:004_rsa/src/main/webapp" );
        new ContextLoaderListener().contextInitialized( new ServletContextEvent( servletContext ) );
    }

    @AfterClass
    public static void stopEndpoint() {
        if ( endpoint != null ) {
            endpoint.stop( 0 );
        }
        System.clearProperty( "java.naming.provider.url" );
    }

    @Test
    public void webAppStartsOnTheServerContext() {
        assertNotNull( ComponentUtils.getProvider() );
        WebApplicationContext web = WebApplicationContextUtils.getRequiredWebApplicationContext( servletContext );
        ApplicationContext server = web.getParent();
        assertNotNull( server );
        assertSame( ( (ConfigurableApplicationContext) server ).getBeanFactory(), ComponentUtils.getProvider().getBeanFactory() );
    }

    @Test
    public void clientCommandRunsThroughTheCommandServerAndHealthCheck() throws Exception {
        WebApplicationContext web = WebApplicationContextUtils.getRequiredWebApplicationContext( servletContext );
        final HttpRequestHandler commandServer = (HttpRequestHandler) web.getBean( "CommandServer" );
        int port = freePort();
        endpoint = HttpServer.create( new InetSocketAddress( "localhost", port ), 0 );
        endpoint.createContext( "/ims/CommandServer", new HttpHandler() {
            public void handle( HttpExchange exchange ) throws IOException {
                MockHttpServletRequest request = new MockHttpServletRequest( "POST", "/ims/CommandServer" );
                request.setContent( exchange.getRequestBody().readAllBytes() );
                request.setContentType( exchange.getRequestHeaders().getFirst( "Content-Type" ) );
                MockHttpServletResponse response = new MockHttpServletResponse();
                try {
                    commandServer.handleRequest( request, response );
                } catch ( Exception e ) {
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
        System.setProperty( "java.naming.provider.url", "http://localhost:" + port + "/ims/CommandServer" );

        GetTopologyCommand command = new GetTopologyCommand();
        command.execute( ConnectionFactory.getTarget() );
        assertTrue( command.isPrimary() );
        assertTrue( command.getPrimaryInstanceGuid().contains( "localhost" ) );

        MockServletConfig config = new MockServletConfig( servletContext, "IMSHealthCheck" );
        config.addInitParameter( "commandTargetName", "PrimaryCommandTarget" );
        IMSHealthCheckServlet health = new IMSHealthCheckServlet();
        health.init( config );
        MockHttpServletRequest request = new MockHttpServletRequest( "GET", "/ims/isPrimarySite" );
        request.setPathInfo( "/isPrimarySite" );
        MockHttpServletResponse response = new MockHttpServletResponse();
        health.service( request, response );
        assertEquals( 200, response.getStatus() );
        assertEquals( "YES", response.getContentAsString().trim() );
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket( 0 );
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
