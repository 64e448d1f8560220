package com.rsa.admin;

import static org.junit.Assert.assertEquals;

import java.security.PrivilegedExceptionAction;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.command.CommandTarget;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.security.SecurityContext;

/**
 * Attribute definitions are found by their flags.
 */
public class SearchAttributeDefinitionsCommandTest {

    @BeforeClass
    public static void server() throws Exception {
        ServerContextFixture.start();
    }

    @Test
    public void intrinsicFlagFindsTheIntrinsicAttribute() throws Exception {
        final String realm = "000000000000000000001000e0011000";
        JdbcTemplate db = new JdbcTemplate( (DataSource) ComponentUtils.getBean( "dataSource" ) );
        // an intrinsic attribute that is single-valued
        db.update( "INSERT INTO IMS_ATT_LOGICAL (ID, ROW_VERSION, LAST_UPDATED_BY, NAME, RES_NAME, DATA_TYPE, CORE_ATTR, DELEGABLE,"
            + " REQUIRED, EXPORTABLE, EXT_ATTR, READ_ONLY, MULTI_VALUE, INTRINSIC, SECURITY_DOMAIN_ID)"
            + " VALUES ('intrinsic-principal-BADGE', 1, 'SYSTEM', 'BADGE', 'PRINCIPAL', 503, 0, 0, 0, 0, 0, 0, 0, 1, ?)", realm );

        AttributeDefinitionDTO[] found = SecurityContext.doAsSystem( new PrivilegedExceptionAction<AttributeDefinitionDTO[]>() {
            public AttributeDefinitionDTO[] run() throws Exception {
                SearchAttributeDefinitionsCommand search = new SearchAttributeDefinitionsCommand( "ims." + realm );
                search.setDomainObjectType( "PRINCIPAL" );
                search.setFilter( Filter.equal( AttributeDefinitionDTO.INTRINSIC_FLAG, true ) );
                search.execute( (CommandTarget) ComponentUtils.getBean( "LocalTransactionalCommandTarget" ) );
                return search.getAttributes();
            }
        } );
        assertEquals( 1, found.length );
        assertEquals( "BADGE", found[0].getName() );
    }
}
