package com.rsa.ims.common.util.stream;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.Test;

/**
 * A query's rows are streamed as text: columns separated by ';', rows ended by a new line.
 */
public class PreparedStatementInputStreamTest {

    @Test
    public void rowWithOnlyEmptyColumnsDoesNotEndTheStream() throws Exception {
        Class.forName( "org.hsqldb.jdbcDriver" );
        // A unique in-memory database per run keeps the table from clashing with earlier runs.
        Connection con = DriverManager.getConnection( "jdbc:hsqldb:mem:stream" + System.nanoTime(), "sa", "" );
        try {
            Statement st = con.createStatement();
            st.execute( "CREATE TABLE T (N INTEGER, A VARCHAR(10), B VARCHAR(10))" );
            st.execute( "INSERT INTO T VALUES (1, 'a', 'b')" );
            // NULL and '' both print as empty, so this row becomes ";;\n". It must not end the
            // stream, since row 3 follows.
            st.execute( "INSERT INTO T VALUES (2, NULL, '')" );
            st.execute( "INSERT INTO T VALUES (3, 'c', 'd')" );
            st.close();

            PreparedStatement ps = con.prepareStatement( "SELECT A, B FROM T ORDER BY N" );
            InputStream in = new PreparedStatementInputStream( ps );
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for ( int b = in.read(); b != -1; b = in.read() ) {
                out.write( b );
            }
            ps.close();

            // Every column is followed by ';', the last one included.
            assertEquals( "a;b;\n;;\nc;d;\n", out.toString() );
        } finally {
            con.close();
        }
    }
}
