package com.rsa.admin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The embedded database starts in the server's JVM: a new database gets the schema and bootstrap
 * data from the scripts shipped with the code; an existing one is kept as it is on the next start.
 */
public class DBSpringBootstrapTest {

    private final DBSpringBootstrap bootstrap = new DBSpringBootstrap();
    private int port;
    private File location;

    @Before
    public void freshLocation() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed so the database
        // can take that port.
        ServerSocket s = new ServerSocket( 0 );
        port = s.getLocalPort();
        s.close();
        // The nanoTime suffix gives each test a new location, so every test starts with no
        // database.
        location = new File( System.getProperty( "java.io.tmpdir" ), "ims-db-test-" + System.nanoTime() );
        // Port and location go through system properties, set here before any start() in the test.
        System.setProperty( "embedded.db.port", String.valueOf( port ) );
        System.setProperty( "embedded.db.location", location.getPath() );
    }

    @After
    public void stop() {
        // The database is stopped before its files are deleted.
        bootstrap.stop();
        System.clearProperty( "embedded.db.port" );
        System.clearProperty( "embedded.db.location" );
        File[] files = location.listFiles();
        // listFiles returns null when the location was never created; the guard skips the loop
        // then. Only top-level files are removed.
        for ( int i = 0; files != null && i < files.length; i++ ) {
            files[i].delete();
        }
        location.delete();
    }

    @Test
    public void newDatabaseIsLoadedOnceAndKeptAcrossRestarts() throws Exception {
        bootstrap.start();
        // The bootstrap row is present after the first start.
        assertEquals( 1, count( "SELECT COUNT(*) FROM IMS_STS_TOKEN_GENERATOR WHERE ID = 'sts-gen-saml20'" ) );
        assertTrue( count( "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME IN "
            + "('IMS_REPLICATION_SITES', 'IMS_KEY_STORE')" ) == 2 );
        // Added after the first start: if it survives the restart, the database was kept; a single
        // bootstrap row shows the scripts did not run again.
        exec( "INSERT INTO IMS_STS_TOKEN_GENERATOR (ID, ROW_VERSION, TOKEN_TYPE, TOKEN_GENERATOR) VALUES ('kept', 0, 't', 'g')" );
        bootstrap.stop();

        bootstrap.start();
        assertEquals( 1, count( "SELECT COUNT(*) FROM IMS_STS_TOKEN_GENERATOR WHERE ID IN ('kept')" ) );
        assertEquals( 1, count( "SELECT COUNT(*) FROM IMS_STS_TOKEN_GENERATOR WHERE ID = 'sts-gen-saml20'" ) );
    }

    @Test
    public void loginDateTriggerKeepsTheDatabaseTimeUnlessTheUtcStampChanges() throws Exception {
        bootstrap.start();
        exec( "INSERT INTO IMS_PRINCIPAL_LOGIN_DATE (PRINCIPAL_ID, UTC_TIME_STAMP) VALUES ('p1', '2001-02-03 04:05:06')" );
        // Sets LOGIN_DATE and LOGIN_FLAGS but leaves UTC_TIME_STAMP alone.
        exec( "UPDATE IMS_PRINCIPAL_LOGIN_DATE SET LOGIN_DATE = '1999-01-01 00:00:00', LOGIN_FLAGS = 'x' WHERE PRINCIPAL_ID = 'p1'" );
        // The trigger replaced both values: flags went back to '000000' and the date to the
        // database time, not 1999.
        assertEquals( 1, count( "SELECT COUNT(*) FROM IMS_PRINCIPAL_LOGIN_DATE WHERE LOGIN_FLAGS = '000000' AND LOGIN_DATE > '2020-01-01 00:00:00'" ) );
        exec( "UPDATE IMS_PRINCIPAL_LOGIN_DATE SET UTC_TIME_STAMP = '2010-06-07 08:09:10' WHERE PRINCIPAL_ID = 'p1'" );
        // Once the UTC stamp changes, LOGIN_DATE takes that stamp.
        assertEquals( 1, count( "SELECT COUNT(*) FROM IMS_PRINCIPAL_LOGIN_DATE WHERE LOGIN_DATE = '2010-06-07 08:09:10'" ) );
    }

    private Connection connect() throws Exception {
        Class.forName( "org.hsqldb.jdbcDriver" );
        // Server mode over the hsql protocol to the database alias "ims" on the chosen port; each
        // helper opens and closes its own connection.
        return DriverManager.getConnection( "jdbc:hsqldb:hsql://localhost:" + port + "/ims", "sa", "" );
    }

    private int count( String sql ) throws Exception {
        Connection c = connect();
        try {
            ResultSet rs = c.createStatement().executeQuery( sql );
            rs.next();
            return rs.getInt( 1 );
        } finally {
            c.close();
        }
    }

    private void exec( String sql ) throws Exception {
        Connection c = connect();
        try {
            Statement st = c.createStatement();
            st.executeUpdate( sql );
        } finally {
            c.close();
        }
    }
}
