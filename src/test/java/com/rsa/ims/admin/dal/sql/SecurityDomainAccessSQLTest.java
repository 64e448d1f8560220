package com.rsa.ims.admin.dal.sql;

import static org.junit.Assert.assertEquals;

import java.util.Collection;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.test.jdbc.SimpleJdbcTestUtils;

import com.rsa.common.GUID;
import com.rsa.ims.admin.SecurityDomain;

/**
 * Security domains are kept as a tree in the internal store; deleting a realm removes its whole
 * subtree and logs each deleted domain under its full dotted name.
 */
public class SecurityDomainAccessSQLTest {

    private static BasicDataSource dataSource;
    private static SecurityDomainAccessSQL access;

    @BeforeClass
    public static void database() throws Exception {
        dataSource = new BasicDataSource();
        dataSource.setDriverClassName( "org.hsqldb.jdbcDriver" );
        dataSource.setUrl( "jdbc:hsqldb:mem:secdomain-access-test" );
        dataSource.setUsername( "sa" );
        dataSource.setPassword( "" );
        // a small pool, as a server runs with a bounded one
        dataSource.setMaxActive( 4 );
        // Borrowing waits at most 1000 ms. With only 4 connections, a delete that kept connections
        // makes later borrows fail quickly instead of hanging.
        dataSource.setMaxWait( 1000 );
        SimpleJdbcTestUtils.executeSqlScript( new SimpleJdbcTemplate( dataSource ),
            new ClassPathResource( "sql/admin-schema.sql" ), false );
        access = new SecurityDomainAccessSQL();
        access.setDataSource( dataSource );
        access.afterPropertiesSet();
    }

    @AfterClass
    public static void shutdown() throws Exception {
        new SimpleJdbcTemplate( dataSource ).update( "SHUTDOWN" );
        dataSource.close();
    }

    /**
     * A null parent makes a top-level domain. A child carries its realm's id as its top-level id.
     * The key is read back from sd after add has set it.
     */
    private static GUID add( String name, SecurityDomain parent ) throws Exception {
        SecurityDomain sd = new SecurityDomain();
        sd.setName( name );
        sd.setUpdatedBy( "admin" );
        sd.setTopLevel( parent == null );
        if ( parent != null ) {
            sd.setTopLevelId( parent.getTopLevelId() );
        }
        access.add( parent == null ? null : parent.getKey(), sd );
        return sd.getKey();
    }

    /**
     * A parent for add given only by its key and its realm's id.
     */
    private static SecurityDomain domain( GUID key, GUID topLevel ) {
        SecurityDomain sd = new SecurityDomain();
        sd.setKey( key );
        sd.setTopLevelId( topLevel );
        return sd;
    }

    @Test
    public void deletingARealmWithNestedDomainsRemovesThemAllAndLogsTheirFullNames() throws Exception {
        // Four levels deep, so deleting the realm must follow the tree past its direct children.
        GUID realm = add( "Corp", null );
        GUID sales = add( "Sales", domain( realm, realm ) );
        GUID east = add( "East", domain( sales, realm ) );
        GUID north = add( "North", domain( east, realm ) );

        Collection<GUID> deleted = access.deleteTopLevelSecurityDomain( realm );

        // Corp, Sales, East and North make 4; the realm itself counts among the deleted.
        assertEquals( 4, deleted.size() );
        SimpleJdbcTemplate jdbc = new SimpleJdbcTemplate( dataSource );
        // A count of 0 shows nothing in the table survived, the realm included.
        assertEquals( 0, jdbc.queryForInt( "SELECT COUNT(*) FROM IMS_SECURITY_DOMAIN" ) );
        // The logged name joins every ancestor's name with dots, from the realm down to the
        // deleted domain.
        assertEquals( "Corp.Sales.East.North",
            jdbc.queryForObject( "SELECT FQN FROM IMS_LOG_DELETED_SD WHERE ID = ?", String.class, north.getId() ) );
        // the pool has all its connections back after the delete
        assertEquals( 0, dataSource.getNumActive() );
    }
}
