package com.rsa.riat.ws.security.saml2;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.SignatureAlgorithm;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.TrustChecker;
import com.rsa.riat.ws.security.trust.WSTrustException;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallerFactory;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.validation.ValidationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for signing unsigned SAML2 assertions and verifying
 * signed SAML2 assertions. It uses the Java xmldsig APIs for the same.
 *
 */
public class SAMLSignatureEngine {

    private static final TraceLog logger = TraceLog.getTraceLogger(SAMLSignatureEngine.class);

    /**
     * One DOM-mechanism factory is made at class load. It builds every transform, reference and
     * signature below and unmarshals signatures on the verify path. DOMSignContext and
     * DOMValidateContext work only with this mechanism.
     */
    private static XMLSignatureFactory xmlSignFactory = XMLSignatureFactory.getInstance("DOM");

    /** TrustChecker for SAML2 verification. */
    @Autowired(required = true)
    private TrustChecker trustChecker;

    /**
     * This method is responsible for signing the given SAML2 assertion using
     * the STS signing certificate chain and the STS signing private key
     * 
     * @param assertion
     *            SAML2 assertion
     * @param stsConfig
     *            STS configuration
     * @param sigAlg
     *            SignatureAlgorithm
     * @return XML element corresponding to the SAML2 assertion
     * @throws MarshallingException
     *             MarshallingException
     * @throws NoSuchAlgorithmException
     *             NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     *             InvalidAlgorithmParameterException
     * @throws MarshalException
     *             MarshalException
     * @throws XMLSignatureException
     *             XMLSignatureException
     * @throws UnmarshallingException
     *             UnmarshallingException
     * @throws CertificateException
     *             CertificateException
     * @throws UnexpectedDataStoreException
     *             UnexpectedDataStoreException
     * @throws InsufficientPrivilegeException
     *             InsufficientPrivilegeException
     * @throws WSTrustException
     *             WSTrustException
     */
    public Element signAssertion(Assertion assertion, STSConfiguration stsConfig, SignatureAlgorithm sigAlg)
            throws MarshallingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, MarshalException,
            XMLSignatureException, UnmarshallingException, CertificateException, UnexpectedDataStoreException,
            InsufficientPrivilegeException, WSTrustException {
        // JSR 105 has a pretty cryptic way of signing arbitrary xml. We do the
        // following:
        // 1. Create Reference with the ID of the element that is to be signed
        // 2. Create SignedInfo object that holds the Reference objects and
        // Canonicalization and Signature methods that have to be used during
        // the signing procedure
        // 3. KeyInfo that holds the list of certificates that have to be
        // included in the signature are created
        // 4. An XMLSignature object is created from the SignedInfo and the
        // KeyInfo
        // 5. XMLSignContext is created that points to the document and element
        // that have to be signed.
        // 6. The signature object is used to sign using the signer
        // configuration specified by the context
        logger.log(Level.VERBOSE, "Marshalling the SAML assertion to assertion element");

        // 1. Create Reference with the ID of the element that is to be signed
        // Create Reference and add transforms then the next sibling.
        List<Transform> transforms = new ArrayList<Transform>();
        // The enveloped transform must come before canonicalization so the Signature element added
        // inside the assertion is left out of its own digest.
        transforms.add(
                xmlSignFactory.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature",
                        (TransformParameterSpec) null));

        // Create the exclusive transform (for exclusive xml canonicalization)
        List<String> prefixList = new ArrayList<String>(10);
        // xs and xsi are passed as inclusive prefixes so that xsi:type values that use them
        // survive exclusive canonicalization unchanged.
        prefixList.add("xs");
        prefixList.add("xsi");
        transforms.add(xmlSignFactory.newTransform("http://www.w3.org/2001/10/xml-exc-c14n#",
                new ExcC14NParameterSpec(prefixList)));

        // Create reference object from the element to be signed
        Element assertionElement = getAssertionElement(assertion);

        // A null algorithm falls back to the STS default, and it sets both the digest method and
        // the signature method.
        if (sigAlg == null) {
            sigAlg = stsConfig.getSigAlg();
        }

        // The reference targets the assertion by its ID attribute, so the marshalled element must
        // have a non-empty ID. Otherwise "#" alone is the URI and the reference does not point at
        // the assertion.
        Reference ref = xmlSignFactory.newReference("#" + assertionElement.getAttribute("ID"), // Element
                                                                                               // ID
                                                                                               // to
                                                                                               // sign
                xmlSignFactory.newDigestMethod(sigAlg.getDigestAlgo(), null), // Sig
                                                                              // Digest
                                                                              // Algo
                transforms, null, null);

        // 2. Create SignedInfo object that holds the Reference objects and
        // Canonicalization and Signature methods that have to be used during
        // the signing procedure
        SignedInfo signedInfo = xmlSignFactory.newSignedInfo(
                xmlSignFactory.newCanonicalizationMethod("http://www.w3.org/2001/10/xml-exc-c14n#",
                        (C14NMethodParameterSpec) null),
                xmlSignFactory.newSignatureMethod(sigAlg.getAlgo(), // Signature
                                                                    // Algorithm
                        null), Collections.singletonList(ref));

        // 3. KeyInfo that holds the list of certificates that have to be
        // included in the signature are created
        logger.log(Level.VERBOSE, "Creating key info and signature element");
        // Only the last entry of this array is later tested for being self-signed, so the
        // configured order decides which certificate can be dropped.
        List<Certificate> stsCerts = Arrays.asList(stsConfig.getSigningCertificateChain());
        // Every certificate in the configured chain, the root included, must still be within its
        // notAfter time before anything is signed. An expired one aborts the signing with a
        // configuration error.
        validateSTSSigningCerts(stsCerts);
        // A copy is needed because the list from Arrays.asList has a fixed size, and remove below
        // would throw on it.
        List<Certificate> allCerts = new ArrayList<Certificate>();
        allCerts.addAll(stsCerts);

        // The self signed certificate is removed from the certificate chain
        // before signing
        int lastCertIndex = allCerts.size() - 1;
        int numberOfCertificates = allCerts.size();
        // An empty chain passes validateSTSSigningCerts, then fails here with index -1 before
        // anything is signed. Entries are cast to X509Certificate, so the chain must hold X.509
        // certificates only.
        X509Certificate lastCertificate = (X509Certificate) allCerts.get(lastCertIndex);
        // The last certificate is dropped only when its subject and issuer names match and at
        // least one other certificate stays in the chain. A chain with a single self-signed
        // certificate keeps it, so KeyInfo is never empty. Example: a chain of leaf, intermediate
        // and root sends only leaf and intermediate.
        if (numberOfCertificates > 1 && lastCertificate.getSubjectDN().getName()
                .equals(lastCertificate.getIssuerDN().getName())) {
            allCerts.remove(lastCertIndex);
        }
        KeyInfoFactory kif = xmlSignFactory.getKeyInfoFactory();

        // A X509Data type is used to include the certificates in the signature
        X509Data xd = kif.newX509Data(allCerts);
        // All kept certificates go into one X509Data in chain order. The verify path collects
        // X509Certificate entries from X509Data in document order, so it sees them in the same
        // order.
        KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(xd));

        // 5.XMLSignContext is created that points to the document
        // and element that have to be signed.
        DOMSignContext signingContext = new DOMSignContext(stsConfig.getSigningPrivateKey(), assertionElement);

        // Append signature node as next sibling of Issuer element if present or
        // as first child of the document.
        setNextSibling(assertionElement, signingContext);

        // Set name space prefixes
        signingContext.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", "ds");
        // The exclusive canonicalization namespace is used by the InclusiveNamespaces element that
        // carries the xs and xsi prefix list, and this mapping writes it with the ec prefix.
        signingContext.putNamespacePrefix("http://www.w3.org/2001/10/xml-exc-c14n#", "ec");

        // 4. An XMLSignature object is created from the SignedInfo and the
        // KeyInfo
        XMLSignature signature = xmlSignFactory.newXMLSignature(signedInfo, keyInfo);

        // 6. The signature object is used to sign using the signer
        // configuration specified by the context
        logger.log(Level.VERBOSE, "Signing SAML assertion");
        // Signing writes the ds:Signature element into assertionElement at the position chosen
        // above. Any change to the assertion's content after this line breaks the digest, and the
        // signature no longer verifies.
        signature.sign(signingContext);
        logger.log(Level.VERBOSE, "Unmarshalling the assertion element to SAML assertion");

        // The signed DOM element is returned; the Assertion object passed in is not changed by the
        // signing.
        return assertionElement;
    }

    /**
     * Validates the signing certificates of the STS against current time
     * 
     * @param listOfCertificates
     *            listOfCertificates
     * @throws WSTrustException
     *             WSTrustException
     */
    private void validateSTSSigningCerts(List<Certificate> listOfCertificates) throws WSTrustException {
        // A null or empty list passes without any check.
        if (listOfCertificates != null && !listOfCertificates.isEmpty()) {
            // The time is read once, so every certificate is compared against the same instant.
            // The test is strictly less than, so a notAfter equal to that millisecond still
            // passes. Only notAfter is compared here.
            long currTime = System.currentTimeMillis();
            for (Certificate certOb : listOfCertificates) {
                // An entry that is not an X509Certificate throws ClassCastException instead of the
                // configuration error.
                X509Certificate cert = (X509Certificate) certOb;
                if (cert.getNotAfter().getTime() < currTime) {
                    String message = "Configuration Error";
                    logger.log(Level.ERROR, message);
                    // The message does not name the expired certificate, and the whole signing is
                    // refused.
                    throw new WSTrustException(message, STSMessageKey.CONFIGURATION_ERROR,
                            "RequestFailed");
                }
            }
        }
    }

    /**
     * This method is responsible for appending signature node as next sibling
     * of Issuer element if present or as first child of the document.
     * 
     * @param assertionElement
     *            Assertion element
     * @param signingContext
     *            Signing context
     */
    private void setNextSibling(Element assertionElement, DOMSignContext signingContext) {

        // The signature goes directly after Issuer when Issuer exists. If there is no Issuer, it
        // goes before the first child.
        boolean foundIssuer = false;
        Node elementAfterIssuer = null;
        NodeList children = assertionElement.getChildNodes();
        for (int c = 0; c < children.getLength(); c++) {
            Node child = children.item(c);
            // The node taken is the next child node of any type, so whitespace text can be chosen
            // as the sibling.
            if (foundIssuer) {
                elementAfterIssuer = child;
                break;
            }
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // A matching local name on any namespace counts as Issuer.
                if (child.getLocalName().equals("Issuer")) {
                    foundIssuer = true;
                }
            }
        }

        // If Issuer is the last child, no sibling is set and the signature is appended at the end
        // of the assertion. If the assertion has no children at all, the sibling is null, which
        // also appends.
        if (!foundIssuer || elementAfterIssuer != null) {
            signingContext.setNextSibling(foundIssuer ? elementAfterIssuer : assertionElement.getFirstChild());
        }

    }

    /**
     * This method is responsible for verifying the signature of SAML2 assertion
     * 
     * @param assertion
     *            SAML2 assertion
     * @return <code>true</code> if the signature was verified
     * @throws UnmarshallingException
     *             UnmarshallingException
     * @throws org.opensaml.xml.security.SecurityException
     *             SecurityException
     * @throws ValidationException
     *             ValidationException
     * @throws MarshalException
     *             MarshalException
     * @throws MarshallingException
     *             MarshallingException
     * @throws XMLSignatureException
     *             XMLSignatureException
     * @throws WSTrustException
     *             WSTrustException
     */
    public boolean verifyAssertionSignature(Assertion assertion)
            throws ValidationException, UnmarshallingException, org.opensaml.xml.security.SecurityException,
            MarshalException, MarshallingException, XMLSignatureException, WSTrustException {

        Element assertionElement = getAssertionElement(assertion);

        return verifyAssertionSignature(assertionElement);
    }

    /**
     * This method is responsible for verifying the signature of SAML assertion
     * 
     * @param assertionElement
     *            Assertion element
     * @return <code>true</code> if the signature was verified
     * @throws ValidationException
     *             ValidationException
     * @throws MarshalException
     *             MarshalException
     * @throws WSTrustException
     *             WSTrustException
     * @throws XMLSignatureException
     *             XMLSignatureException
     */
    public boolean verifyAssertionSignature(Element assertionElement)
            throws ValidationException, MarshalException, WSTrustException, XMLSignatureException {
        // JSR 105 has a pretty cryptic way of validating signatures:
        // 1. Get the signature node from the DOM XML
        // 2. Create a DOM Validate Context that has a key selector and is given
        // the signature to be validated.
        // 3. Unmarshal the XML node to get the XMLSignature
        // 4. Verify the signature using the XML Signature object created
        // 1. Get the signature node from the DOM XML
        NodeList nl = assertionElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
        // Only the first Signature element that is a direct child of the assertion is used.
        Node signatureNode = null;
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getParentNode() == assertionElement) {
                signatureNode = nl.item(i);
                break;
            }
        }
        if (signatureNode == null) {
            // A missing signature throws instead of returning false. False from this method
            // therefore means a signature was found but failed the checks below.
            throw new ValidationException("Cannot find Signature element in SAML assertion");
        }

        // 2.1 create a key selector
        // 2.2 Create a DOM Validate Context that has a key selector and is
        // given the signature to be validated.
        DOMValidateContext context = new DOMValidateContext(new X509KeySelector(), signatureNode);

        // 3. Unmarshal the XML node into the XMLSignature object
        XMLSignature signature = xmlSignFactory.unmarshalXMLSignature(context);
        logger.log(Level.VERBOSE, "Verifying certificates contained in SAML assertion are trusted "
                + "against certificates from IMS and STS trust store");
        List<X509Certificate> listOfCertificates = getCertificateChain(signature);
        // The trust check runs on the certificates embedded in KeyInfo before the cryptographic
        // validation, so an untrusted chain fails through the trust checker even when the
        // signature itself would be valid.
        trustChecker.checkTrusted(listOfCertificates);

        // 4. Verify the signature using the XML Signature object created
        logger.log(Level.VERBOSE, "Verifying signature against the certificates from SAML assertion.");

        // The signature must have exactly one reference, and it must point at the assertion ID.
        List<?> references = signature.getSignedInfo().getReferences();
        String assertionId = assertionElement.getAttribute("ID");
        if (assertionId.isEmpty() || references.size() != 1
                || !("#" + assertionId).equals(((Reference) references.get(0)).getURI())) {
            // Example: for ID "_a1" only the URI "#_a1" is accepted. An empty URI, which in XML
            // Signature covers the whole document, returns false, and so does a second reference.
            return false;
        }

        // A signature that contains any objects is rejected.
        if (!signature.getObjects().isEmpty()) {
            // Any ds:Object content makes the check fail with false rather than an exception.
            return false;
        }

        // Use the signature returned to check the signature itself.
        boolean coreSigResult = signature.validate(context);

        // This is true only when the signature value checks out with the key chosen by
        // X509KeySelector and the digest of the single reference matches the assertion as it is
        // now.
        return coreSigResult;
    }

    /**
     * This method gets an XML element corresponding to SAML2 assertion
     * 
     * @param assertion
     *            SAML2 assertion
     * @return XML element denoting the SAML2 assertion
     * @throws MarshallingException
     *             MarshallingException
     */
    private Element getAssertionElement(Assertion assertion) throws MarshallingException {
        // The marshaller is looked up in the global OpenSAML Configuration, so the library must be
        // initialised before any signing or verifying.
        MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
        Marshaller marshaller = marshallerFactory.getMarshaller(assertion);
        return marshaller.marshall(assertion);
    }

    /**
     * This method gets the certificate chain in the signature
     * 
     * @param signature
     *            Digital signature XML Signature
     * @return List of certificates in certificate chain
     */
    private List<X509Certificate> getCertificateChain(XMLSignature signature) {
        List<X509Certificate> x509CertificateChain = new ArrayList<X509Certificate>();

        // A signature without KeyInfo fails here with an exception instead of returning false.
        for (Iterator<?> it = signature.getKeyInfo().getContent().iterator(); it.hasNext();) {
            Object keyInfoItem = it.next();
            // KeyInfo children other than X509Data, such as KeyName or KeyValue, add nothing to
            // the chain.
            if (keyInfoItem instanceof X509Data) {
                X509Data x509DataElem = (X509Data) keyInfoItem;
                List<?> content = x509DataElem.getContent();
                for (Object x509Item : content) {
                    // Only X509Certificate entries are collected, in document order;
                    // issuer-serial, subject name and other X509Data items are skipped, so the
                    // resulting list can be empty.
                    if (x509Item instanceof X509Certificate) {
                        X509Certificate x509Certificate = (X509Certificate) x509Item;
                        x509CertificateChain.add(x509Certificate);
                    }
                }
            }
        }
        return x509CertificateChain;
    }
}
