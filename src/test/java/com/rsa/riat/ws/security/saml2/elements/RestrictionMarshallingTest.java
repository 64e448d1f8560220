package com.rsa.riat.ws.security.saml2.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.saml2.core.Condition;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.rsa.riat.ws.security.saml2.SAML20Bootstrap;

/**
 * The token service writes a renew restriction into a SAML 2.0 token's conditions and reads it back
 * when the token comes in for renewal: the providers SAML20Bootstrap registers for saml2:Condition.
 */
public class RestrictionMarshallingTest {

    @BeforeClass
    public static void bootstrap() {
        // Registers the builders, marshallers and unmarshallers that the tests look up; once for
        // the class.
        SAML20Bootstrap.bootstrap();
    }

    @Test
    public void renewRestrictionSurvivesMarshallingAndUnmarshalling() throws Exception {
        RenewRestriction out = (RenewRestriction) new RestrictionBuilder().buildObject( RestrictionElement.RENEW_RESTRICTION );
        out.setRenewalCount( 3 );
        out.setPostdatable( Boolean.TRUE );
        out.setRenewExpired( Boolean.TRUE );
        Element dom = Configuration.getMarshallerFactory().getMarshaller( out ).marshall( out );

        // Both restrictions are saml2:Condition elements, so xsi:type tells which one this is.
        assertEquals( "rsa:RenewRestrictionType", dom.getAttributeNS( "http://www.w3.org/2001/XMLSchema-instance", "type" ) );
        RenewRestriction in = (RenewRestriction) unmarshall( dom );
        assertEquals( Integer.valueOf( 3 ), in.getRenewalCount() );
        assertEquals( Boolean.TRUE, in.getPostdatable() );
        assertEquals( Boolean.TRUE, in.getRenewExpired() );
    }

    @Test
    public void incomingConditionIsReadWithItsAttributes() throws Exception {
        // No xsi:type: a bare saml2:Condition with these attributes must still unmarshal as a
        // RenewRestriction; 'TRUE' in capitals is read as true.
        String xml = "<saml2:Condition xmlns:saml2='urn:oasis:names:tc:SAML:2.0:assertion'"
            + " Count='0' Postdatable='false' RenewExpired='TRUE'/>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware( true );
        Element dom = dbf.newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement();

        RenewRestriction in = (RenewRestriction) unmarshall( dom );
        assertEquals( Integer.valueOf( 0 ), in.getRenewalCount() );
        assertEquals( Boolean.FALSE, in.getPostdatable() );
        assertEquals( Boolean.TRUE, in.getRenewExpired() );
    }

    @Test
    public void negativeRenewalCountIsRefused() {
        // A fresh restriction's count is 0, which a refused value must leave unchanged.
        RenewRestriction r = (RenewRestriction) new RestrictionBuilder().buildObject( RestrictionElement.RENEW_RESTRICTION );
        try {
            r.setRenewalCount( -1 );
            fail( "negative count accepted" );
        } catch ( IllegalArgumentException expected ) {
            assertEquals( Integer.valueOf( 0 ), r.getRenewalCount() );
        }
    }

    @Test
    public void delegationRestrictionIsTypedAsSuch() throws Exception {
        Condition del = new RestrictionBuilder().buildObject( RestrictionElement.DELEGATION_RESTRICTION );
        assertTrue( del instanceof DelegationRestriction );
        Element dom = Configuration.getMarshallerFactory().getMarshaller( del ).marshall( del );
        // The del prefix is declared on the element and bound to the SAML delegation namespace.
        assertEquals( "del:DelegationRestrictionType", dom.getAttributeNS( "http://www.w3.org/2001/XMLSchema-instance", "type" ) );
        assertEquals( "urn:oasis:names:tc:SAML:2.0:conditions:delegation", dom.lookupNamespaceURI( "del" ) );
    }

    private static XMLObject unmarshall( Element dom ) throws Exception {
        // The unmarshaller is chosen by the element itself, its name and xsi:type.
        return Configuration.getUnmarshallerFactory().getUnmarshaller( dom ).unmarshall( dom );
    }
}
