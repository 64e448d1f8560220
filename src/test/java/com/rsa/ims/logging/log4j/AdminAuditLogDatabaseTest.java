package com.rsa.ims.logging.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.rsa.admin.AddGroupCommand;
import com.rsa.admin.DeleteTrustsCommand;
import com.rsa.admin.data.GroupDTO;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.ims.logging.auditsys.DomainObjectType;

/**
 * Audit events reach the database: the logging configurator puts the admin audit log (section
 * ims.logging of the instance's configuration, datastore "database") on its JDBC appender, so a
 * refused anonymous group creation is found in IMS_LOG_AUDIT_ADM even though its command rolls back.
 * A trust is not recorded as an admin role.
 */
public class AdminAuditLogDatabaseTest {

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void refusedAnonymousGroupCreationIsInTheAdminAuditLog() throws Exception {
        String name = "audit-" + System.nanoTime();
        GroupDTO group = new GroupDTO();
        group.setName( name );
        group.setSecurityDomainGuid( "ims.000000000000000000001000e0011000" );
        group.setIdentitySourceGuid( "ims.000000000000000000001000d0011000" );
        AddGroupCommand add = new AddGroupCommand();
        add.setGroup( group );
        try {
            add.execute( (CommandTarget) ComponentUtils.getBean( "LocalTransactionalCommandTarget" ) );
            fail( "anonymous group creation accepted" );
        } catch ( InsufficientPrivilegeException e ) {
            // refused, as an anonymous caller has no admin role
        }

        JdbcTemplate db = new JdbcTemplate( (DataSource) ComponentUtils.getBean( "dataSource" ) );
        Map<String, Object> row = db.queryForMap(
                "SELECT ACTION_KEY, ACTION_RESULT, RESULT_KEY FROM IMS_LOG_AUDIT_ADM WHERE OBJ1_NAME = ?", name );
        assertEquals( "CREATE_GROUP", row.get( "ACTION_KEY" ) );
        assertEquals( "INSUFFICIENT_PRIVILEGE", row.get( "RESULT_KEY" ) );
        assertEquals( 2, ( (Number) row.get( "ACTION_RESULT" ) ).intValue() );
    }

    @Test
    public void refusedAnonymousTrustDeletionIsNotLoggedAsAnAdminRole() throws Exception {
        String name = "trust-" + System.nanoTime();
        JdbcTemplate db = new JdbcTemplate( (DataSource) ComponentUtils.getBean( "dataSource" ) );
        db.update( "INSERT INTO IMS_TRUSTS (ID, NAME, OWNER_ID, TRUST_TYPE, ROW_VERSION) VALUES ('5452555354000000000000000000a001', ?, '000000000000000000001000e0011000', 4, 1)", name );
        DeleteTrustsCommand delete = new DeleteTrustsCommand();
        delete.setGuids( new String[] { "ims.5452555354000000000000000000a001" } );
        try {
            delete.execute( (CommandTarget) ComponentUtils.getBean( "LocalTransactionalCommandTarget" ) );
            fail( "anonymous trust deletion accepted" );
        } catch ( InsufficientPrivilegeException e ) {
            // refused, as an anonymous caller has no admin role
        }

        Map<String, Object> row = db.queryForMap(
                "SELECT ACTION_KEY, OBJ1_TYPE FROM IMS_LOG_AUDIT_ADM WHERE OBJ1_NAME = ?", name );
        assertEquals( "DELETE_TRUST", row.get( "ACTION_KEY" ) );
        assertEquals( DomainObjectType.UNKNOWN.getValue(), ( (Number) row.get( "OBJ1_TYPE" ) ).intValue() );
    }
}
