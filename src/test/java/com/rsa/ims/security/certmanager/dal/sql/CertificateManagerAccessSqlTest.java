package com.rsa.ims.security.certmanager.dal.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.util.FileCopyUtils;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.security.certmanager.CertificatePurpose;

/**
 * Trusted and identity certificates are kept in the database: one name per purpose, updates
 * guarded by the row version, searches by filter.
 */
public class CertificateManagerAccessSqlTest {

    private static SingleConnectionDataSource dataSource;
    private static CertificateManagerAccessSql access;

    @BeforeClass
    public static void database() throws Exception {
        // The last argument suppresses close, so the access object's close calls leave this one
        // connection open. Every test shares the same in-memory database and rows from one test
        // stay for the next, so each test uses its own names.
        dataSource = new SingleConnectionDataSource( "jdbc:hsqldb:mem:cert-access-test", "sa", "", true );
        dataSource.setDriverClassName( "org.hsqldb.jdbcDriver" );
        // the shipped schema script, without its comment lines
        String script = new String( FileCopyUtils.copyToByteArray( new ClassPathResource( "sql/platform-schema.sql" ).getInputStream() ), "UTF-8" );
        // Comment lines are removed before splitting so that a ';' inside a comment cannot cut a
        // statement. The split still assumes no statement holds a ';' inside a string literal.
        for ( String statement : script.replaceAll( "(?m)^--.*$", "" ).split( ";" ) ) {
            if ( statement.trim().length() > 0 ) {
                new SimpleJdbcTemplate( dataSource ).update( statement );
            }
        }
        access = new CertificateManagerAccessSql();
        access.setDataSource( dataSource );
    }

    @AfterClass
    public static void shutdown() {
        // SHUTDOWN ends the in-memory database. destroy then closes the connection that close
        // suppression kept open.
        new SimpleJdbcTemplate( dataSource ).update( "SHUTDOWN" );
        dataSource.destroy();
    }

    private static StoredCertificate cert( String name, CertificatePurpose purpose ) {
        StoredCertificate sc = new StoredCertificate();
        sc.setName( name );
        sc.setPurpose( purpose );
        sc.setCertificateBytes( new byte[] { 48, -126, 1, 2 } );
        sc.setLastModifiedBy( "admin" );
        sc.setLastModifiedOn( new Date( System.currentTimeMillis() - 60000 ) );
        return sc;
    }

    @Test
    public void storedCertificateIsFoundByIdAndByFilterUntilDeleted() throws Exception {
        GUID id = access.add( cert( "ldap-ca", CertificatePurpose.LDAP_TRUSTED_CERT ) );
        access.add( cert( "sts-ca", CertificatePurpose.STS_TRUST_CERT ) );

        StoredCertificate found = access.lookup( id );
        assertEquals( "ldap-ca", found.getName() );
        assertEquals( CertificatePurpose.LDAP_TRUSTED_CERT, found.getPurpose() );
        assertArrayEquals( new byte[] { 48, -126, 1, 2 }, found.getCertificateBytes() );
        // The purpose is matched as the enum name in the PURPOSE column. Exactly one hit depends
        // on no other test storing an STS_TRUST_CERT.
        StoredCertificate[] byPurpose = access.search( Filter.equal( "PURPOSE", "STS_TRUST_CERT" ) );
        assertEquals( 1, byPurpose.length );
        assertEquals( "sts-ca", byPurpose[0].getName() );

        access.delete( id );
        try {
            access.lookup( id );
            fail( "deleted certificate found" );
        } catch ( DataNotFoundException expected ) {
        }
    }

    @Test
    public void sameNameForTheSamePurposeIsRefused() throws Exception {
        access.add( cert( "realm-ca", CertificatePurpose.REALM_TRUSTED_CERT ) );
        // The same name under another purpose is accepted, because uniqueness is on the pair of
        // name and purpose.
        access.add( cert( "realm-ca", CertificatePurpose.REALM_IDENTITY_CERT ) );
        try {
            access.add( cert( "realm-ca", CertificatePurpose.REALM_TRUSTED_CERT ) );
            fail( "duplicate accepted" );
        } catch ( DuplicateDataException e ) {
            assertEquals( "CERT_DUPLICATE", e.getMessageKey() );
        }
    }

    @Test
    public void updateFromAStaleCopyIsRefused() throws Exception {
        GUID id = access.add( cert( "app-ca", CertificatePurpose.APPLICATION_TRUST_CERT ) );
        StoredCertificate first = access.lookup( id );
        StoredCertificate second = access.lookup( id );
        first.setDescription( "renewed" );
        access.update( first );
        // One update moves the row version to 1.
        assertEquals( 1, access.lookup( id ).getRowVersion() );
        second.setDescription( "other edit" );
        try {
            // second still carries the row version it was read with, from before the first update.
            // It is refused, and the first edit stays.
            access.update( second );
            fail( "stale update accepted" );
        } catch ( ConcurrentUpdateException expected ) {
        }
        assertEquals( "renewed", access.lookup( id ).getDescription() );
    }
}
