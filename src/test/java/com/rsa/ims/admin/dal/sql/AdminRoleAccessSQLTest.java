package com.rsa.ims.admin.dal.sql;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.test.jdbc.SimpleJdbcTestUtils;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.Permission;
import com.rsa.ims.admin.dal.AdminRoleAccessDTO;
import com.rsa.ims.common.IMSGUID;

/**
 * An admin role is stored with the attributes its user and group conditions refer to, so that
 * those attributes are known to be in use by the role.
 */
public class AdminRoleAccessSQLTest {

    private static SingleConnectionDataSource dataSource;
    private static AdminRoleAccessSQL access;

    @BeforeClass
    public static void database() throws Exception {
        // The last argument suppresses close, so one connection is shared by the whole class. The
        // in-memory database lives until SHUTDOWN.
        dataSource = new SingleConnectionDataSource( "jdbc:hsqldb:mem:adminrole-access-test", "sa", "", true );
        dataSource.setDriverClassName( "org.hsqldb.jdbcDriver" );
        // With continue-on-error false, a failing statement in the schema script stops setup
        // instead of being skipped.
        SimpleJdbcTestUtils.executeSqlScript( new SimpleJdbcTemplate( dataSource ),
            new ClassPathResource( "sql/admin-schema.sql" ), false );
        access = new AdminRoleAccessSQL();
        access.setDataSource( dataSource );
        access.afterPropertiesSet();
    }

    @AfterClass
    public static void shutdown() {
        // SHUTDOWN drops the named in-memory database, so its rows are gone before the data source
        // is destroyed.
        new SimpleJdbcTemplate( dataSource ).update( "SHUTDOWN" );
        dataSource.destroy();
    }

    @Test
    public void roleWithOnlyAUserConditionKeepsTheAttributesTheConditionNames() throws Exception {
        GUID department = new IMSGUID();
        AdminRoleAccessDTO role = new AdminRoleAccessDTO();
        role.setName( "Sales helpdesk" );
        role.setOwner( new IMSGUID() );
        role.setLastModifiedBy( "admin" );
        role.setLastModifiedOn( new Date() );
        role.setPermissions( new HashSet<Permission>() );
        // Only a user condition is set and no group condition, which is the case under test.
        role.setPrincipalRestriction( "department = 'Sales'" );
        role.setConditionReferencedAttributes( Collections.singleton( department ) );

        GUID id = access.addAdminRole( role );

        // queryForObject expects exactly one row. The test fails if the attribute was stored twice
        // or not at all.
        assertEquals( department.getId(), new SimpleJdbcTemplate( dataSource ).queryForObject(
            "SELECT ATTRIBUTE_ID FROM IMS_ADMIN_ROLE_ATTS WHERE ADMIN_ROLE_ID = ?", String.class, id.getId() ) );
    }
}
