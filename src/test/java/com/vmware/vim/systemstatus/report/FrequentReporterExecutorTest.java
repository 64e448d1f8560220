package com.vmware.vim.systemstatus.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.core.StandardThreadExecutor;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.tomcat.util.modeler.Registry;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.vmware.vim.systemstatus.LogCategories;

/**
 * The live status report holds the figures of the request threads: the executor castleThreadPool
 * of tomcat/conf/server.xml (which the connector uses), as Tomcat registers it.
 */
public class FrequentReporterExecutorTest {

    @Test
    public void liveReportHoldsTheServerExecutorFigures() throws Exception {
        Element executor = null;
        // The path is relative, so the shipped server.xml is read from the working directory.
        NodeList executors = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse( new File( "tomcat/conf/server.xml" ) ).getElementsByTagName( "Executor" );
        // The last Executor named castleThreadPool wins. If there is none, executor stays null and
        // the lookup below throws NullPointerException.
        for ( int i = 0; i < executors.getLength(); i++ ) {
            if ( "castleThreadPool".equals( ( (Element) executors.item( i ) ).getAttribute( "name" ) ) ) {
                executor = (Element) executors.item( i );
            }
        }
        NodeList connectors = executor.getOwnerDocument().getElementsByTagName( "Connector" );
        // Only the first Connector is checked to use this executor.
        assertEquals( "castleThreadPool", ( (Element) connectors.item( 0 ) ).getAttribute( "executor" ) );

        StandardThreadExecutor pool = new StandardThreadExecutor();
        pool.setName( executor.getAttribute( "name" ) );
        pool.setNamePrefix( executor.getAttribute( "namePrefix" ) );
        pool.setMinSpareThreads( Integer.parseInt( executor.getAttribute( "minSpareThreads" ) ) );
        pool.setMaxThreads( Integer.parseInt( executor.getAttribute( "maxThreads" ) ) );
        // The pool is started and then registered under the name Tomcat gives executors, as the
        // reporter expects to find it.
        pool.start();
        ObjectName name = new ObjectName( "Catalina:type=Executor,name=" + pool.getName() );
        Registry.getRegistry( null, null ).registerComponent( pool, name, null );

        final List<String> report = new ArrayList<String>();
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append( LoggingEvent event ) {
                if ( LogCategories.LIVE_LOG.equals( event.getLoggerName() ) ) {
                    report.add( event.getRenderedMessage() );
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger live = Logger.getLogger( LogCategories.LIVE_LOG );
        Level level = live.getLevel();
        // The level is raised to DEBUG so live report lines are not filtered; the old level is
        // restored in finally.
        live.setLevel( Level.DEBUG );
        live.addAppender( capture );
        try {
            new FrequentReporter().run();
        } finally {
            live.removeAppender( capture );
            live.setLevel( level );
            // The pool is unregistered and stopped in finally, so a failing run leaves no MBean
            // behind in the shared registry.
            Registry.getRegistry( null, null ).unregisterComponent( name );
            pool.stop();
        }
        assertEquals( report.toString(), 1, report.size() );
        // No request is running, so the report starts with 0 active threads of the maxThreads
        // given in server.xml.
        assertTrue( report.get( 0 ), report.get( 0 ).startsWith( "(0 of max " + executor.getAttribute( "maxThreads" ) + " ) threads" ) );
    }
}
