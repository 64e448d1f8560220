package com.rsa.ims.admin.tools.arguments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.IdentitySourceTypes;
import com.rsa.tools.common.MessageUtils;

import jargs.gnu.CmdLineParser;

/**
 * The identity-sources tool registers every action's options on one parser; the list and delete
 * actions read and check theirs from it.
 */
public class IdentitySourceArgumentsTest {

    /**
     * Both actions' options go on one parser, as in the tool, so each action must read its own
     * options with the other's also present.
     */
    private static CmdLineParser parse( String... args ) throws Exception {
        CmdLineParser parser = new CmdLineParser();
        ListArguments.addOptions( parser );
        DeleteArguments.addOptions( parser );
        parser.parse( args );
        return parser;
    }

    @Test
    public void listTypesSelectWhichIdentitySourcesAreShown() throws Exception {
        // Type codes are given comma-separated. Sources of the listed types pass the filter and
        // any other type is hidden.
        ListArguments list = new ListArguments( parse( "--id-listing-only", "--list-types", "0,10" ), false );
        list.parse();
        // validate checks what parse read, so parse must run first.
        list.validate();
        assertTrue( list.idListingOnly() );
        assertTrue( list.filterIdentitySources( source( IdentitySourceTypes.TYPE_AD ) ) );
        assertTrue( list.filterIdentitySources( source( IdentitySourceTypes.TYPE_ORACLE ) ) );
        assertFalse( list.filterIdentitySources( source( IdentitySourceTypes.TYPE_IPLANET ) ) );

        // Without --list-types every source passes the filter. Without --id-listing-only, full
        // listings are shown.
        ListArguments all = new ListArguments( parse(), false );
        all.parse();
        all.validate();
        assertFalse( all.idListingOnly() );
        assertTrue( all.filterIdentitySources( source( IdentitySourceTypes.TYPE_IPLANET ) ) );
    }

    @Test
    public void unknownIdentitySourceTypeIsRefused() throws Exception {
        ListArguments list = new ListArguments( parse( "--list-types", "0,7" ), false );
        list.parse();
        try {
            // parse accepts the unknown type 7. Only validate refuses it, naming the value and the
            // option.
            list.validate();
            fail( "type 7 accepted" );
        } catch ( IllegalArgumentException e ) {
            assertEquals( "7 is not a valid identity source type for --list-types", e.getMessage() );
        }
    }

    @Test
    public void deleteRefusesAMalformedIdentitySourceId() throws Exception {
        // The delete check's message comes from this tool's message bundle, which must be loaded
        // before validate.
        MessageUtils.init( "ManageIdentitySourcesCmd" );
        DeleteArguments delete = new DeleteArguments( parse( "-g", "not-a-guid" ), false );
        delete.parse();
        // The raw id is kept as given; only validate rejects it.
        assertEquals( "not-a-guid", delete.getGuid() );
        try {
            delete.validate();
            fail( "malformed id accepted" );
        } catch ( IllegalArgumentException e ) {
            assertEquals( "The identity source id is not valid.", e.getMessage() );
        }
    }

    private static IdentitySourceDTO source( int type ) {
        IdentitySourceDTO dto = new IdentitySourceDTO();
        dto.setSrcType( type );
        return dto;
    }
}
