package com.rsa.ims.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.rsa.ims.common.ldap.DNHelper;

/**
 * Distinguished names of directory entries (identity source base DNs, user and group DNs) are
 * parsed into a normal form, compared without regard to case and written back escaped.
 */
public class DNTest {

    @Test
    public void namesAreParsedIntoANormalForm() {
        // Attribute types become upper case, spaces around separators are dropped, and the escaped
        // comma stays escaped.
        assertEquals( "CN=Doe\\, John,OU=Users,DC=corp,DC=example", new DN( "cn=Doe\\, John, ou=Users , DC=corp,dc=example" ).toString() );
        // A quoted value is written back with a backslash escape instead of quotes.
        assertEquals( "CN=q\\,uoted,DC=x", new DN( "cn=\"q,uoted\",dc=x" ).toString() );
        assertEquals( "CN=a+SN=b,DC=x", new DN( "cn=a+sn=b,dc=x" ).toString() );
        // Hex escapes are UTF-8 bytes: \C3\A9 decodes to é.
        assertEquals( "CN=caf\u00e9,DC=x", new DN( "cn=caf\\C3\\A9,dc=x" ).toString( EscapeChars.None ) );
    }

    @Test
    public void valuesAreEscapedAsAsked() {
        DN dn = new DN( "cn=a\\2Cb caf\u00e9,dc=x" );
        assertEquals( "CN=a,b caf\u00e9,DC=x", dn.toString( EscapeChars.None ) );
        assertEquals( "CN=a\\,b caf\u00e9,DC=x", dn.toString( EscapeChars.SpecialChars ) );
        // SpecialChars escapes only the comma. AllChars also writes é as its UTF-8 bytes \C3\A9.
        assertEquals( "CN=a\\,b caf\\C3\\A9,DC=x", dn.toString( EscapeChars.AllChars ) );
    }

    @Test
    public void nameBeyondTheBasicPlaneIsEscapedWhole() {
        // the name of a new principal, as its directory entry's RDN value
        String escaped = DNHelper.escapeDNAttributeValue( "\uD840\uDC0B" );
        assertEquals( "\\F0\\A0\\80\\8B", escaped );
        assertEquals( "CN=\uD840\uDC0B", new DN( "cn=" + escaped ).toString( EscapeChars.None ) );
        assertEquals( "CN=" + escaped + ",DC=x", new DN( "cn=\uD840\uDC0B,dc=x" ).toString( EscapeChars.AllChars ) );
    }

    @Test
    public void hierarchyIgnoresCaseAndSpacing() {
        DN base = new DN( "dc=corp,dc=example" );
        DN user = new DN( "CN=x,DC=Corp, dc=example" );
        assertTrue( base.contains( user ) );
        assertFalse( user.contains( base ) );
        assertEquals( base, new DN( "DC=CORP, DC=Example" ) );
        // Equal DNs must have equal hash codes, or they would not match as map or set keys.
        assertEquals( base.hashCode(), new DN( "DC=CORP, DC=Example" ).hashCode() );
        assertEquals( "OU=People,DC=corp,DC=example", base.getChild( "ou=People" ).toString() );
        // Comparison ignores case, but the parent keeps the case the name was given in ("Corp").
        assertEquals( "DC=Corp,DC=example", user.getParent().toString() );
    }

    @Test
    public void emptyComponentIsRefused() {
        try {
            // The empty RDN between the two commas.
            new DN( "cn=bad,,dc=x" );
            fail( "empty RDN accepted" );
        } catch ( IllegalArgumentException expected ) {
        }
    }
}
