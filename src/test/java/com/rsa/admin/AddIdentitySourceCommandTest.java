package com.rsa.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.admin.data.DBConnectionInfoDTO;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.LocalTarget;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.common.DatabaseMetadataBean;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

/**
 * A database identity source whose add fails leaves no database configuration behind.
 */
public class AddIdentitySourceCommandTest {

    private static final String PREFIX = "ims.jdbc-slot.";

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void failedAddRemovesTheDatabaseConfiguration() throws Exception {
        SecurityContext.doAsSystem( new PrivilegedExceptionAction<Object>() {
            public Object run() throws Exception {
                ConfigurationService config = (ConfigurationService) ComponentUtils.getBean( "ConfigurationService" );
                Map<String, Object> metadata = new HashMap<String, Object>();
                // the settings with their types: 501 integer, 503 string, 500 boolean
                String[][] settings = { { "type", "501" }, { "host", "503" }, { "port", "501" }, { "instance", "503" },
                    { "user", "503" }, { "password", "503" }, { "read_write", "500" } };
                for ( String[] setting : settings ) {
                    String key = setting[0];
                    metadata.put( PREFIX + key + ".type", Integer.valueOf( setting[1] ) );
                    metadata.put( PREFIX + key + ".sensitive", "false" );
                    metadata.put( PREFIX + key + ".multi_value", "false" );
                }
                config.installMetadata( IMSGUID.DEPLOYMENT_ID.getId(), metadata );
                // the database types and their drivers, as the server's own database reports them
                new DatabaseMetadataBean( (DataSource) ComponentUtils.getBean( "dataSource" ) );

                DBConnectionInfoDTO db = new DBConnectionInfoDTO();
                db.setDatabaseHost( "localhost" );
                db.setDatabasePort( Integer.parseInt( System.getProperty( "embedded.db.port" ) ) );
                db.setDatabaseInstance( "ims" );
                db.setDatabaseUser( "sa" );
                db.setDatabaseUserPassword( "" );
                IdentitySourceDTO source = new IdentitySourceDTO();
                // a blank name, so the add itself is refused
                source.setName( "" );
                source.setSrcType( 15 );
                source.setConnectionInfoIncluded( true );
                source.setDBConnectionInfo( db );
                AddIdentitySourceCommand cmd = new AddIdentitySourceCommand();
                cmd.setIdentitySource( source );
                try {
                    cmd.execute( new LocalTarget() );
                    fail( "identity source without a name added" );
                } catch ( InvalidArgumentException e ) {
                    assertEquals( "INSUFFICIENT_DATA", e.getMessageKey() );
                }
                assertNull( config.getConfiguration( IMSGUID.DEPLOYMENT_ID.getId(), PREFIX ).get( PREFIX + "host" ) );
                return null;
            }
        } );
    }
}
