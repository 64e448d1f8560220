package com.rsa.authmgr.admin.ctkip.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A custom CT-KIP URL is made from a pattern with the server's protocol, host name, port and the
 * activation code put in the places its placeholders mark.
 */
public class CTKIPConnectionInfoTest {

    @Test
    public void customUrlTakesTheServerAddressAndCode() {
        CTKIPConnectionInfo info = new CTKIPConnectionInfo( "12345678" );
        info.setCtkipServerProtocol( "https" );
        info.setCtkipServerFQDN( "am.example.com" );
        info.setCtkipServerPort( "7004" );
        assertEquals( "https://am.example.com:7004/ctkip/services?authcode=12345678",
            info.generateCustomCtKipURL( "${PROTOCOL}://${FQDN}:${PORT}/ctkip/services?authcode=${ACTIVATION_CODE}", true ) );
    }
}
