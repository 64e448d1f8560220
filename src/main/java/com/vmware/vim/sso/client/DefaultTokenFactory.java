package com.vmware.vim.sso.client;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds {@link SamlToken}s from the XML of a SAML 2.0 assertion, checking its enveloped signature
 * against the trusted certificates and its validity period against the clock.
 */
public final class DefaultTokenFactory {

   private static final String SAML_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
   private static final String HOK_METHOD = "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key";

   public static SamlToken createToken(String tokenXml, X509Certificate... trustedRootCertificates)
      throws InvalidTokenException {
      final Element assertion;
      try {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         dbf.setNamespaceAware(true);
         // Any DOCTYPE makes parsing fail, so the token cannot declare entities. A parser that
         // lacks this feature throws, and the token is reported as malformed.
         dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(tokenXml)));
         assertion = doc.getDocumentElement();
      } catch (Exception e) {
         throw new InvalidTokenException("Malformed token", e);
      }
      return createToken(assertion, trustedRootCertificates);
   }

   /**
    * @param assertion the saml2:Assertion element
    */
   public static SamlToken createToken(Element assertion, X509Certificate... trustedRootCertificates)
      throws InvalidTokenException {
      // Both the namespace and the local name must match. This needs a namespace-aware DOM, since
      // getLocalName is null otherwise.
      if (!SAML_NS.equals(assertion.getNamespaceURI()) || !"Assertion".equals(assertion.getLocalName())) {
         throw new InvalidTokenException("Not a SAML 2.0 assertion: " + assertion.getNodeName());
      }
      // The signature is checked before any condition or subject field is read.
      verifySignature(assertion, trustedRootCertificates);

      Element conditions = child(assertion, "Conditions");
      Date start = conditions != null ? date(conditions.getAttribute("NotBefore")) : null;
      Date end = conditions != null ? date(conditions.getAttribute("NotOnOrAfter")) : null;
      Date now = new Date();
      // The token is valid for NotBefore <= now < NotOnOrAfter. A missing bound is left open, and
      // no clock skew is allowed.
      if ((start != null && now.before(start)) || (end != null && !now.before(end))) {
         throw new InvalidTokenException("The token is not valid at this time");
      }

      Element subject = child(assertion, "Subject");
      Element nameId = subject != null ? child(subject, "NameID") : null;
      if (nameId == null) {
         throw new InvalidTokenException("The token has no subject");
      }
      String name = nameId.getTextContent().trim();
      // The split is at the last '@', so "a@b@corp" gives name "a@b" and domain "corp". A leading
      // "@x" counts as having no domain.
      int at = name.lastIndexOf('@');
      // name@domain; a name without domain takes the name qualifier as its domain
      PrincipalId subjectId = at > 0 ? new PrincipalId(name.substring(0, at), name.substring(at + 1))
         : new PrincipalId(name, nameId.hasAttribute("NameQualifier") ? nameId.getAttribute("NameQualifier") : null);
      Element confirmation = child(subject, "SubjectConfirmation");
      // Only the first SubjectConfirmation counts. The token is a solution token only when its
      // method is holder-of-key.
      boolean solution = confirmation != null && HOK_METHOD.equals(confirmation.getAttribute("Method"));

      // The stored XML is re-serialized from the DOM, not the input string.
      return new DefaultSamlToken(subjectId, solution, start, end, toString(assertion));
   }

   private static void verifySignature(Element assertion, X509Certificate[] trusted) throws InvalidTokenException {
      // Only the first Signature element is validated, wherever it sits in the assertion.
      NodeList signatures = assertion.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
      if (signatures.getLength() == 0) {
         throw new InvalidTokenException("The token is not signed");
      }
      // Without a schema the DOM does not treat "ID" as an ID attribute. Registering it lets "#id"
      // references and getElementById resolve.
      NodeList children = assertion.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
         if (children.item(i) instanceof Element && ((Element) children.item(i)).hasAttribute("ID")) {
            ((Element) children.item(i)).setIdAttribute("ID", true);
         }
      }
      if (assertion.hasAttribute("ID")) {
         assertion.setIdAttribute("ID", true);
      }
      XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
      // Each trusted certificate is tried in turn, and any exception moves on to the next. An
      // empty array always fails.
      for (X509Certificate cert : trusted) {
         try {
            DOMValidateContext context = new DOMValidateContext(cert.getPublicKey(), signatures.item(0));
            XMLSignature signature = factory.unmarshalXMLSignature(context);
            // A signature that validates but references some other element is not accepted.
            if (signsAssertion(signature, assertion) && signature.validate(context)) {
               return;
            }
         } catch (Exception e) {
            // try the next certificate
         }
      }
      throw new InvalidTokenException("The token signature does not verify against the trusted certificates");
   }

   private static boolean signsAssertion(XMLSignature signature, Element assertion) {
      String id = assertion.getAttribute("ID");
      // The ID must resolve to the assertion itself, not to another element that carries the same
      // ID.
      if (id.isEmpty() || assertion.getOwnerDocument().getElementById(id) != assertion) {
         return false;
      }
      for (Object ref : signature.getSignedInfo().getReferences()) {
         if (("#" + id).equals(((Reference) ref).getURI())) {
            return true;
         }
      }
      return false;
   }

   private static Element child(Element parent, String localName) {
      // This searches all descendants, not only direct children; the first in document order wins.
      NodeList list = parent.getElementsByTagNameNS(SAML_NS, localName);
      return list.getLength() > 0 ? (Element) list.item(0) : null;
   }

   private static Date date(String value) {
      // getAttribute returns "" for an absent attribute, which maps to null. Other values must be
      // xsd:dateTime.
      return value == null || value.isEmpty() ? null : DatatypeConverter.parseDateTime(value).getTime();
   }

   private static String toString(Element element) throws InvalidTokenException {
      try {
         StringWriter out = new StringWriter();
         TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(out));
         return out.toString();
      } catch (Exception e) {
         throw new InvalidTokenException("Cannot serialize the token", e);
      }
   }

   /**
    * Fields are never reassigned, but the Date objects are handed out as is.
    */
   private static final class DefaultSamlToken implements SamlToken {
      private final PrincipalId _subject;
      private final boolean _solution;
      private final Date _start;
      private final Date _end;
      private final String _xml;

      DefaultSamlToken(PrincipalId subject, boolean solution, Date start, Date end, String xml) {
         _subject = subject;
         _solution = solution;
         _start = start;
         _end = end;
         _xml = xml;
      }

      @Override
      public PrincipalId getSubject() {
         return _subject;
      }

      @Override
      public boolean isSolution() {
         return _solution;
      }

      @Override
      public Date getStartTime() {
         return _start;
      }

      @Override
      public Date getExpirationTime() {
         return _end;
      }

      @Override
      public String toXml() {
         return _xml;
      }

      @Override
      public String toString() {
         return "SamlToken [subject=" + _subject + ", solution=" + _solution + ", expires=" + _end + "]";
      }
   }

   private DefaultTokenFactory() {
   }
}
