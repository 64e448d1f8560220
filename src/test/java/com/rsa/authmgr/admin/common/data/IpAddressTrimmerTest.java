package com.rsa.authmgr.admin.common.data;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/**
 * An agent's alternate addresses are stored in plain dotted form, without leading zeros.
 */
public class IpAddressTrimmerTest {

    @Test
    public void zeroPaddedAddressKeepsItsHighOctets() {
        assertEquals( Collections.singleton( "192.168.1.200" ),
            IpAddressTrimmer.trimAddress( Collections.singleton( "0192.0168.0001.0200" ) ) );
    }
}
