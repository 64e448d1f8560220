package com.rsa.ims.components.servlets;

import java.io.File;
import java.net.ServerSocket;

import javax.servlet.ServletContextEvent;

import org.springframework.mock.web.MockServletContext;

import com.rsa.ims.components.ComponentUtils;

/**
 * The server context as the ims web app's listener loads it (beanRefContext.xml, key "ims", over the
 * embedded database), made once per JVM and shared with the other tests that load it.
 */
public final class ServerContextFixture {

    private ServerContextFixture() {
    }

    /**
     * Synchronized so that tests starting in parallel load the context only once; later calls find
     * it already loaded and return.
     */
    public static synchronized void start() throws Exception {
        // A provider whose bean factory holds BatchJobProcessor means the server context is
        // already up in this JVM.
        if ( ComponentUtils.getProvider() != null && ComponentUtils.getProvider().getBeanFactory().containsBean( "BatchJobProcessor" ) ) {
            return;
        }
        // Only the first start sets these. Binding port 0 gives a free port, which is closed again
        // so the embedded database can take it. The nanoTime suffix keeps each run's database
        // files apart.
        if ( System.getProperty( "embedded.db.port" ) == null ) {
            System.setProperty( "com.rsa.instanceName", "localhost" );
            System.setProperty( "properties.directory", "target/classes" );
            ServerSocket socket = new ServerSocket( 0 );
            System.setProperty( "embedded.db.port", String.valueOf( socket.getLocalPort() ) );
            socket.close();
            System.setProperty( "embedded.db.location", new File( System.getProperty( "java.io.tmpdir" ), "ims-db-bg-" + System.nanoTime() ).getPath() );
        }
        MockServletContext servletContext = new MockServletContext( "file:src/main/webapp/ims" );
        // Only the server context is wanted here.
        servletContext.addInitParameter( ContextLoaderListener.SKIP_WEB_APP_CONTEXT, "true" );
        new ContextLoaderListener().contextInitialized( new ServletContextEvent( servletContext ) );
    }
}
