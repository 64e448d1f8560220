package com.rsa.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.LocalTarget;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

/**
 * An identity source moved to a slot that another source already uses keeps its own slot.
 */
public class UpdateIdentitySourceCommandTest {

    private static final String POOL_NAMES = "ims.connection.manager.directory.connection_pool.names";

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void slotInUseKeepsTheOldSlot() throws Exception {
        SecurityContext.doAsSystem( new PrivilegedExceptionAction<Object>() {
            public Object run() throws Exception {
                String id = "4c4441500000000000000000000000b1";
                JdbcTemplate db = new JdbcTemplate( (DataSource) ComponentUtils.getBean( "dataSource" ) );
                db.update( "INSERT INTO IMS_IDENTITY_SOURCE (ID, NAME, SRC_TYPE, INTERNAL_STORE, USER_POOL_NAME, GROUP_POOL_NAME, BIND_POOL_NAME)"
                    + " VALUES (?, 'LDAP', 0, 0, 'slot-1-user', 'slot-1-group', 'slot-1-bind')", id );
                ConfigurationService config = (ConfigurationService) ComponentUtils.getBean( "ConfigurationService" );
                clearPoolsAndSlots( config );
                // slot 1 is this source's, slot 2 another's; the pools as the two creations leave them
                Map<String, Object> slots = new HashMap<String, Object>();
                Object[][] entries = { { POOL_NAMES, "slot-1-user;slot-1-group;slot-1-bind;slot-2-user;slot-2-group;slot-2-bind", "false" },
                    { "ims.connection.manager.directory.connection_pool.slot-1-user.read_write", "false", "false" },
                    { "ims.connection.manager.directory.connection_pool.slot-1-group.read_write", "false", "false" },
                    { "ims.connection.manager.directory.connection_pool.slot-1-bind.read_write", "false", "false" },
                    { "ims.ldap-slots.locked", Arrays.asList( "1", "2" ), "true" },
                    { "ims.ldap-slots.last-requested-available", Arrays.asList(), "true" } };
                for ( Object[] entry : entries ) {
                    slots.put( entry[0] + ".default_value", entry[1] );
                    slots.put( entry[0] + ".type", new Integer( 503 ) );
                    slots.put( entry[0] + ".sensitive", "false" );
                    slots.put( entry[0] + ".multi_value", entry[2] );
                }
                config.installMetadata( IMSGUID.DEPLOYMENT_ID.getId(), slots );

                IdentitySourceDTO source = new IdentitySourceDTO();
                source.setGuid( "ims." + id );
                source.setName( "LDAP" );
                source.setInternal( false );
                source.setSlotName( "2" );
                UpdateIdentitySourceCommand cmd = new UpdateIdentitySourceCommand();
                cmd.setIdentitySource( source );
                try {
                    cmd.execute( new LocalTarget() );
                    fail( "moved to a slot in use" );
                } catch ( InvalidArgumentException e ) {
                    assertEquals( "LDAP_SLOT_ALREADY_IN_USE", e.getMessageKey() );
                    assertEquals( "slot-1-user;slot-1-group;slot-1-bind;slot-2-user;slot-2-group;slot-2-bind",
                        config.getConfiguration( IMSGUID.DEPLOYMENT_ID.getId(), POOL_NAMES ).get( POOL_NAMES ) );
                } finally {
                    // the other tests of this server see only their own identity sources, pools and slots
                    db.update( "DELETE FROM IMS_IDENTITY_SOURCE WHERE ID = ?", id );
                    clearPoolsAndSlots( config );
                }
                return null;
            }
        } );
    }

    private static void clearPoolsAndSlots( ConfigurationService config ) throws Exception {
        for ( String prefix : new String[] { "ims.connection.manager.directory.connection_pool.", "ims.ldap-slots." } ) {
            try {
                config.removeMetadata( IMSGUID.DEPLOYMENT_ID.getId(), prefix );
            } catch ( DataNotFoundException e ) {
                // none there
            }
        }
    }
}
