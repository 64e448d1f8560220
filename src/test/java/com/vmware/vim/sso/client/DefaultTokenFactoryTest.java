package com.vmware.vim.sso.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.rsa.ims.common.CertificateUtils;
import com.vmware.vim.sso.client.exception.InvalidTokenException;

/**
 * Tokens are taken only when their signature covers the assertion itself, as the token service
 * signs it: one reference to "#" and the assertion's ID.
 */
public class DefaultTokenFactoryTest {

   /**
    * Conditions carries its own ID, so a signature can reference it instead of the whole
    * assertion. The validity window is wide, so time does not decide the outcome.
    */
   private static final String TOKEN = "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\""
      + " ID=\"_a1\" IssueInstant=\"2020-01-01T00:00:00Z\" Version=\"2.0\"><saml2:Issuer>sts</saml2:Issuer>"
      + "<saml2:Subject><saml2:NameID>jdoe@example.com</saml2:NameID></saml2:Subject>"
      + "<saml2:Conditions ID=\"_c1\" NotBefore=\"2000-01-01T00:00:00Z\" NotOnOrAfter=\"2999-01-01T00:00:00Z\"/>"
      + "</saml2:Assertion>";

   @Test
   public void signatureOverOtherContentThanTheAssertionIsRefused() throws Exception {
      KeyPair pair = CertificateUtils.generateRSAKeyPair(2048);
      X509Certificate cert = CertificateUtils.generateSelfSignedRootCert("CN=sts", pair);

      assertEquals("jdoe", DefaultTokenFactory.createToken(sign("_a1", pair), cert).getSubject().getName());
      try {
         // This uses the same key and certificate, so only the reference target differs, and the
         // token must still be refused.
         DefaultTokenFactory.createToken(sign("_c1", pair), cert);
         fail("a token whose signature covers only its conditions was taken");
      } catch (InvalidTokenException e) {
         // expected
      }
   }

   /** Signs the element of the given ID the way the token service signs an assertion. */
   private static String sign(String id, KeyPair pair) throws Exception {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(TOKEN)));
      Element assertion = doc.getDocumentElement();
      // Both ID attributes are registered as DOM IDs, so "#_a1" and "#_c1" resolve while signing.
      assertion.setIdAttribute("ID", true);
      ((Element) assertion.getElementsByTagNameNS("*", "Conditions").item(0)).setIdAttribute("ID", true);
      XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
      // With the enveloped transform, the Signature element placed inside the assertion is left
      // out of the digest.
      Reference ref = f.newReference("#" + id, f.newDigestMethod(DigestMethod.SHA256, null),
         Collections.singletonList(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
      f.newXMLSignature(f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
         (C14NMethodParameterSpec) null), f.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
         null), Collections.singletonList(ref)), null).sign(new DOMSignContext(pair.getPrivate(), assertion));
      StringWriter out = new StringWriter();
      // The default transformer does not indent, so the text keeps the content as it was signed.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
      return out.toString();
   }
}
