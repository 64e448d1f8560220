package com.rsa.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.hsqldb.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Data sets in dbunit's XML format are loaded into a database server, with the loader's replacements
 * (relative dates, placeholders) applied to the values; a file named *.update.* updates rows.
 */
public class XmlHsqlLoaderTest {

    private Server server;
    private String port;
    private final XmlHsqlLoader loader = new XmlHsqlLoader();

    @Before
    public void startDatabase() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed so the server can bind
        // that port, and another process could take it in between.
        ServerSocket s = new ServerSocket( 0 );
        port = String.valueOf( s.getLocalPort() );
        s.close();
        server = new Server();
        server.setSilent( true );
        // This keeps server shutdown from ending the test JVM.
        server.setNoSystemExit( true );
        server.setPort( Integer.parseInt( port ) );
        server.setDatabaseName( 0, "smtest" );
        // The path includes the port, so each test gets its own in-memory database even though
        // every test creates table T.
        server.setDatabasePath( 0, "mem:smtest" + port );
        server.start();
        Connection c = connect();
        c.createStatement().executeUpdate( "CREATE TABLE T (ID INTEGER PRIMARY KEY, NAME VARCHAR(64), CREATED TIMESTAMP)" );
        c.close();
        loader.setDbType( "hsqldb" );
        loader.setReplacements( Arrays.<MatchAndReplace> asList( new DateOffsetMatchAndReplace(),
            new RegExpMatchAndReplace( "@HOST@", "node1" ) ) );
    }

    @After
    public void stopDatabase() {
        server.stop();
    }

    private Connection connect() throws Exception {
        // This loads the HSQLDB driver class so DriverManager can find it for the URL below.
        Class.forName( "org.hsqldb.jdbcDriver" );
        return DriverManager.getConnection( "jdbc:hsqldb:hsql://localhost:" + port + "/smtest", "sa", "" );
    }

    private int load( String id, String name, String created, boolean update ) {
        String xml = "<dataset><table name='T'><column>ID</column><column>NAME</column><column>CREATED</column>"
            + "<row><value>" + id + "</value><value>" + name + "</value>"
            + ( created == null ? "<null/>" : "<value>" + created + "</value>" ) + "</row></table></dataset>";
        return loader.load( new StringReader( xml ), "localhost", port, "smtest", "sa", "", "sa", "", update );
    }

    @Test
    public void rowsAreInsertedWithReplacementsThenUpdated() throws Exception {
        assertEquals( 1, load( "1", "@HOST@", "date_offset(-1)", false ) );
        Connection c = connect();
        ResultSet rs = c.createStatement().executeQuery( "SELECT NAME, CREATED FROM T WHERE ID = 1" );
        rs.next();
        assertEquals( "node1", rs.getString( 1 ) );
        SimpleDateFormat day = new SimpleDateFormat( "yyyy-MM-dd" );
        // The expected value is yesterday's GMT calendar date at 00:00:00, which date_offset(-1)
        // must yield.
        day.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        Calendar yesterday = Calendar.getInstance();
        yesterday.add( Calendar.DATE, -1 );
        assertEquals( Timestamp.valueOf( day.format( yesterday.getTime() ) + " 00:00:00.0" ), rs.getTimestamp( 2 ) );

        // Update is true and row 1 exists, so the row is changed, not inserted again.
        assertEquals( 1, load( "1", "renamed", "date_offset(0)", true ) );
        rs = c.createStatement().executeQuery( "SELECT NAME FROM T WHERE ID = 1" );
        rs.next();
        assertEquals( "renamed", rs.getString( 1 ) );
        c.close();
    }

    @Test
    public void rowThatBreaksAConstraintFailsTheLoad() {
        assertEquals( 1, load( "2", "a", null, false ) );
        // The same ID breaks the primary key; load reports this as -3 instead of throwing.
        assertEquals( -3, load( "2", "again", null, false ) );
    }

    @Test
    public void failedLoadLeavesReferencesChecked() throws Exception {
        Connection c = connect();
        c.createStatement().executeUpdate( "CREATE TABLE CHILD (ID INTEGER PRIMARY KEY, T_ID INTEGER, FOREIGN KEY (T_ID) REFERENCES T (ID))" );
        assertEquals( 1, load( "3", "a", null, false ) );
        // The failed load must not leave reference checks off: the insert below must still be
        // refused.
        assertEquals( -3, load( "3", "again", null, false ) );
        try {
            c.createStatement().executeUpdate( "INSERT INTO CHILD VALUES (1, 99)" );
            fail( "a row that references no row was stored" );
        } catch ( SQLException expected ) {
        }
        c.close();
    }
}
