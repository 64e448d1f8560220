package com.rsa.ims.admin.dal.sql;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.test.jdbc.SimpleJdbcTestUtils;

import com.rsa.common.search.Filter;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.common.IMSGUID;

/**
 * A search of the internal identity source by a core attribute that asks only for system
 * attributes pairs each principal with its own registration data. The orphan reconcile of an
 * external SQL source looks each registered principal up by its key with a limit of zero, meant
 * as no limit. A row-versioned reset of the failed password count clears the count of a principal
 * with no emergency lockout date.
 */
public class PrincipalAccessSQLTest {

    private static final String INTERNAL = "000000000000000000001000b0011000";

    private static SingleConnectionDataSource dataSource;
    private static PrincipalAccessSQL access;

    @BeforeClass
    public static void database() throws Exception {
        dataSource = new SingleConnectionDataSource( "jdbc:hsqldb:mem:principal-access-test", "sa", "", true );
        dataSource.setDriverClassName( "org.hsqldb.jdbcDriver" );
        SimpleJdbcTemplate jdbc = new SimpleJdbcTemplate( dataSource );
        SimpleJdbcTestUtils.executeSqlScript( jdbc, new ClassPathResource( "sql/admin-schema.sql" ), false );
        new DatabaseMetadata().setDataSource( dataSource );
        for ( String user : new String[] { "alice", "bob" } ) {
            jdbc.update( "INSERT INTO IMS_PRINCIPAL (ID, LOGINUID) VALUES (?, ?)", user + "-id", user );
            jdbc.update( "INSERT INTO IMS_PRINCIPAL_DATA (ID, LOGINUID, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID,"
                + " ROW_VERSION) VALUES (?, ?, ?, ?, ?, 1)", user + "-data", user, INTERNAL, user + "-id", "realm" );
            jdbc.update( "INSERT INTO IMS_PRINCIPAL_LOGIN_DATE (PRINCIPAL_ID, LOGIN_DATE) VALUES (?, CURRENT_TIMESTAMP)",
                user + "-data" );
        }
        access = new PrincipalAccessSQL();
        access.setDataSource( dataSource );
        access.setDtoFactory( new PrincipalAccessDtoFactory() );
        access.afterPropertiesSet();
    }

    @AfterClass
    public static void shutdown() {
        new SimpleJdbcTemplate( dataSource ).update( "SHUTDOWN" );
        dataSource.destroy();
    }

    @Test
    public void searchByLoginForSystemAttributesFindsThatPrincipalsDataOnly() throws Exception {
        IdentitySource internal = new IdentitySource();
        internal.setGuid( new IMSGUID( INTERNAL ) );

        List<PrincipalAccessDTO> found = access.searchPrincipal( internal, false, Filter.equal( "LOGINUID", "alice" ),
            Filter.empty(), 10, new PrincipalAccessAttributeMask( new String[] { "OWNER_ID", "IDENTITY_SRC_KEY" } ) );

        assertEquals( 1, found.size() );
        assertEquals( "alice-id", ( (PrincipalDataAccessDTO) found.get( 0 ) ).getIdentitySourceKey() );
    }

    @Test
    public void reconcileLookupOfAnExternalSqlSourceFindsTheRegisteredPrincipal() throws Exception {
        IdentitySource external = new IdentitySource();
        external.setGuid( new IMSGUID() );
        external.setSrcType( 10 );
        external.setInternal( false );

        List<PrincipalAccessDTO> found = access.searchPrincipal( external, false, Filter.equal( "ID", "bob-id" ), 0, null );

        assertEquals( 1, found.size() );
        assertEquals( "bob", found.get( 0 ).getUserID() );
    }

    @Test
    public void rowVersionedResetClearsTheFailedPasswordCount() throws Exception {
        SimpleJdbcTemplate jdbc = new SimpleJdbcTemplate( dataSource );
        jdbc.update( "INSERT INTO IMS_PRINCIPAL_DATA (ID, LOGINUID, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID,"
            + " ROW_VERSION, TIME_STAMP, FAIL_PASSWORD_COUNT) VALUES ('carol-data', 'carol', ?, 'carol-id', 'realm', 1, 0, 3)",
            INTERNAL );

        access.resetPrincipalFailedAuthenticationCount( new IMSGUID( "carol-data" ), 1, false, new Date(), false );

        assertEquals( 0, jdbc.queryForInt( "SELECT FAIL_PASSWORD_COUNT FROM IMS_PRINCIPAL_DATA WHERE ID = 'carol-data'" ) );
    }
}
