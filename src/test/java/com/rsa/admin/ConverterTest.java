package com.rsa.admin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.common.AuthenticatorBitSet;

/**
 * A principal converted for a caller who may not read the authenticators keeps its risk-based
 * authentication setting.
 */
public class ConverterTest {

    @Test
    public void enabledForRbaWithoutTheAuthenticators() throws Exception {
        int maxBitIndex = AuthenticatorBitSet.getMaxBitIndex();
        // the authenticators reach the risk-based one's bit, as where it is offered
        AuthenticatorBitSet.setMaxBitIndex( AuthenticatorBitSet.RBA_BIT );
        try {
            Principal principal = new Principal();
            principal.setGuid( GUID.parse( "ims.000000000000000000001000a0011001" ) );
            principal.setSecurityDomain( GUID.parse( "ims.000000000000000000001000e0011000" ) );
            principal.setIdentitySource( GUID.parse( "ims.000000000000000000001000d0011000" ) );
            principal.setEnabledForRBA( true );
            // the search commands pass no authenticators when the caller may not read them
            assertTrue( Converter.convert( principal, new AuthenticatorDTO[0] ).isEnabledForRBA() );
        } finally {
            AuthenticatorBitSet.setMaxBitIndex( maxBitIndex );
        }
    }
}
