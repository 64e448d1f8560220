package com.rsa.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Collections;

import org.junit.Test;

/**
 * The embedded database's loader runs the shipped schema scripts statement by statement; one that
 * the database refuses stops the load instead of being skipped.
 */
public class SchemaScriptLoadTest {

    @Test
    public void shippedAuthnSchemaLoadsAndARefusedStatementStopsTheLoad() throws Exception {
        Datastore.loadJDBCDriver( "hsqldb" );
        Datastore ds = new Datastore( false );
        // The database name carries nanoTime, so each run gets a fresh in-memory database and
        // never meets tables left by an earlier run in this JVM.
        assertEquals( 1, ds.connect( "jdbc:hsqldb:mem:schema-load-" + System.nanoTime(), "sa", "" ) );
        ds.setReplacements( Collections.<MatchAndReplace> emptyList() );
        assertEquals( 1, ds.load( new BufferedReader( new InputStreamReader(
            SchemaScriptLoadTest.class.getResourceAsStream( "/sql/authn-schema.sql" ) ) ), false ) );
        try {
            // The load above returns 1 on success; this statement is refused, so load must throw
            // rather than return.
            ds.load( new BufferedReader( new StringReader( "CREATE TABLE REFUSED (N VARCHAR(8) NOT NULL UNIQUE);\n" ) ), false );
            fail( "a refused statement was skipped" );
        } catch ( RuntimeException expected ) {
        } finally {
            // Closing in finally releases the connection whether or not the load threw.
            ds.close();
        }
    }
}
