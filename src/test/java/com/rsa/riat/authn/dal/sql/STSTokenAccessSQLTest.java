package com.rsa.riat.authn.dal.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.dbunit.database.DatabaseConnection;
import org.dbunit.dataset.xml.XmlDataSet;
import org.dbunit.operation.DatabaseOperation;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.test.jdbc.SimpleJdbcTestUtils;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.common.search.MSSQLHashValueColumnLocator;

/**
 * The token service looks up, from its bootstrap data, the bean that issues a requested token type
 * and the plug-in that validates a presented token.
 */
public class STSTokenAccessSQLTest {

    /**
     * Token and value type URIs as they appear in the bootstrap data.
     */
    private static final String UNT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#UsernameToken";
    private static final String X509 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
    private static SingleConnectionDataSource dataSource;

    @BeforeClass
    public static void database() {
        dataSource = new SingleConnectionDataSource( "jdbc:hsqldb:mem:sts-access-test", "sa", "", true );
        dataSource.setDriverClassName( "org.hsqldb.jdbcDriver" );
        SimpleJdbcTemplate jdbc = new SimpleJdbcTemplate( dataSource );
        // With continue-on-error off, a failing schema statement stops the setup.
        SimpleJdbcTestUtils.executeSqlScript( jdbc, new ClassPathResource( "sql/sts-schema.sql" ), false );
        try {
            // INSERT adds the bootstrap rows to the empty tables just created. The checked
            // exception is wrapped because this method declares none.
            DatabaseOperation.INSERT.execute( new DatabaseConnection( dataSource.getConnection() ),
                new XmlDataSet( STSTokenAccessSQLTest.class.getResourceAsStream( "/data/bootstrap/update-data.xml" ) ) );
        } catch ( Exception e ) {
            throw new IllegalStateException( e );
        }
    }

    @AfterClass
    public static void shutdown() {
        new SimpleJdbcTemplate( dataSource ).update( "SHUTDOWN" );
        dataSource.destroy();
    }

    @Test
    public void issuerOfSaml2TokensIsFound() throws Exception {
        STSTokenGeneratorAccessSQL access = new STSTokenGeneratorAccessSQL();
        access.setDataSource( dataSource );
        assertEquals( "SAML20TokenContract", access.lookup( "urn:oasis:names:tc:SAML:2.0:assertion" ).getTokenGenerator() );
        try {
            access.lookup( "urn:unknown:token" );
            fail( "unknown token type found" );
        } catch ( DataNotFoundException expected ) {
        }
    }

    @Test
    public void validatorIsChosenByTokenAndValueType() throws Exception {
        STSTokenValidatorAccessSQL access = new STSTokenValidatorAccessSQL();
        access.setDataSource( dataSource );
        MSSQLHashValueColumnLocator hashed = new MSSQLHashValueColumnLocator();
        // With an empty map no column is hashed, so lookups compare values as stored.
        hashed.setHashedColumns( Collections.<String, String> emptyMap() );
        access.setHashedValueColumnLocator( hashed );
        assertEquals( "UserNamePasswordPlugin", access.lookup( UNT, UNT ).getValidator() );
        assertEquals( "BinarySecurityPlugin", access.lookup( X509, X509 ).getValidator() );
        try {
            // Token type and value type must both match. A known token type with another value
            // type is not found.
            access.lookup( UNT, X509 );
            fail( "mismatched value type found" );
        } catch ( DataNotFoundException expected ) {
        }
    }
}
