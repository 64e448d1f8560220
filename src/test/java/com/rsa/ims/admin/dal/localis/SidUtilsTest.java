package com.rsa.ims.admin.dal.localis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Windows security identifiers of local OS and Active Directory accounts are converted between
 * their string form, their binary form and the escaped form used in directory searches.
 */
public class SidUtilsTest {

    @Test
    public void wellKnownSidHasTheBinaryLayoutWindowsUses() {
        byte[] administrators = SidUtils.convertStringSidToSidBytes( "S-1-5-32-544" );
        // Each byte is written as a backslash and two hex digits, the escaped form a directory
        // search filter takes.
        assertEquals( "\\01\\02\\00\\00\\00\\00\\00\\05\\20\\00\\00\\00\\20\\02\\00\\00",
            SidUtils.convertBytesToEscapedString( administrators ) );
        assertEquals( "S-1-5-32-544", SidUtils.convertSidToStringSid( administrators ) );
    }

    @Test
    public void domainSidWithUnsignedSubAuthoritiesSurvivesTheRoundTrip() {
        // Sub-authorities such as 3623811015 are above 2,147,483,647, so they must be read back as
        // unsigned to round-trip.
        String sid = "S-1-5-21-3623811015-3361044348-30300820-1013";
        assertEquals( sid, SidUtils.convertSidToStringSid( SidUtils.convertStringSidToSidBytes( sid ) ) );
    }
}
