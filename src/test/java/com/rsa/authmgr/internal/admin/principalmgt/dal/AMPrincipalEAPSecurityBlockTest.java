package com.rsa.authmgr.internal.admin.principalmgt.dal;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * The emergency access passcode is packed into a security block and read back unchanged.
 */
public class AMPrincipalEAPSecurityBlockTest {

    @Test
    public void nonAsciiPasscodeIsPackedAndReadBack() throws Exception {
        AMPrincipalEAPSecurityBlock block = new AMPrincipalEAPSecurityBlock();
        block.setPrincipalGUID("principal-1");
        block.setEmergencyAccessPasscode("p\u00e4sscode");

        ByteBuffer packed = block.packData(ByteBuffer.allocate(block.dataLength()));
        packed.flip();
        AMPrincipalEAPSecurityBlock read = new AMPrincipalEAPSecurityBlock();
        read.unpackData(1, packed);

        assertEquals("p\u00e4sscode", read.getEmergencyAccessPasscode("principal-1"));
    }
}
