package com.rsa.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.rsa.command.LocalTarget;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

/**
 * An identity source whose delete is refused keeps its connection pools.
 */
public class DeleteIdentitySourceCommandTest {

    private static final String POOL_NAMES = "ims.connection.manager.directory.connection_pool.names";

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void refusedDeleteKeepsThePools() throws Exception {
        SecurityContext.doAsSystem( new PrivilegedExceptionAction<Object>() {
            public Object run() throws Exception {
                String id = "4e4953000000000000000000000000a1";
                JdbcTemplate db = new JdbcTemplate( (DataSource) ComponentUtils.getBean( "dataSource" ) );
                db.update( "INSERT INTO IMS_IDENTITY_SOURCE (ID, NAME, SRC_TYPE, INTERNAL_STORE, USER_POOL_NAME, GROUP_POOL_NAME, BIND_POOL_NAME)"
                    + " VALUES (?, 'NIS', 4, 0, 'nisUser', 'nisGroup', 'nisBind')", id );
                // linked to the realm, so it cannot be deleted
                db.update( "INSERT INTO IMS_SECDOM_IDSRC_DEPENDENCY (SECURITYDOMAIN_ID, IDENTITYSOURCE_ID) VALUES ('000000000000000000001000e0011000', ?)", id );
                ConfigurationService config = (ConfigurationService) ComponentUtils.getBean( "ConfigurationService" );
                // the pool list and each pool's read_write entry, as the identity source's creation leaves them
                Map<String, Object> pools = new HashMap<String, Object>();
                String[][] entries = { { POOL_NAMES, "otherUser;nisUser;nisGroup;nisBind" },
                    { "ims.connection.manager.directory.connection_pool.nisuser.read_write", "false" },
                    { "ims.connection.manager.directory.connection_pool.nisgroup.read_write", "false" },
                    { "ims.connection.manager.directory.connection_pool.nisbind.read_write", "false" } };
                for ( String[] entry : entries ) {
                    pools.put( entry[0] + ".default_value", entry[1] );
                    pools.put( entry[0] + ".type", new Integer( 503 ) );
                    pools.put( entry[0] + ".sensitive", "false" );
                    pools.put( entry[0] + ".multi_value", "false" );
                }
                config.installMetadata( IMSGUID.DEPLOYMENT_ID.getId(), pools );

                DeleteIdentitySourceCommand cmd = new DeleteIdentitySourceCommand();
                cmd.setGuid( "ims." + id );
                try {
                    // run in place, with no transaction around it
                    cmd.execute( new LocalTarget() );
                    fail( "linked identity source deleted" );
                } catch ( InvalidArgumentException e ) {
                    assertEquals( "IDENTITY_SOURCE_CANNOT_DELETE_LINKED_IDENTSRC", e.getMessageKey() );
                } finally {
                    // the other tests of this server see only its own identity sources
                    db.update( "DELETE FROM IMS_SECDOM_IDSRC_DEPENDENCY WHERE IDENTITYSOURCE_ID = ?", id );
                    db.update( "DELETE FROM IMS_IDENTITY_SOURCE WHERE ID = ?", id );
                }
                assertEquals( "otherUser;nisUser;nisGroup;nisBind",
                    config.getConfiguration( IMSGUID.DEPLOYMENT_ID.getId(), POOL_NAMES ).get( POOL_NAMES ) );
                return null;
            }
        } );
    }
}
