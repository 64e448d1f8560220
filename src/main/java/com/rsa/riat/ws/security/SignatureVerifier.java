/*
 * Verifies the XML digital signature in a WS-Security header against a caller-supplied list of
 * X.509 certificates. verifySignature finds the xmldsig Signature element and binds it to a
 * SignatureType. checkSignedInfo then confirms the references cover the SOAP Body (or its
 * RequestSecurityToken), cover the Timestamp when one is present, and that any key-info token
 * reference points at the BinarySecurityToken. checkCertificateValidity then tests each
 * certificate's validity window, and finally the JSR 105 DOM API checks the signature
 * cryptographically. Any failed check or thrown exception yields false rather than an exception.
 */
package com.rsa.riat.ws.security;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.utils.STSConfigUtil;
import com.rsa.riat.utils.XMLUtils;
import com.rsa.riat.ws.security.trust.WSTrustElementFactory;
import com.rsa.riat.ws.security.trust.XMLBindingException;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.SecurityTokenReferenceType;
import com.rsa.riat.xml.ws.xmldsig.impl.bindings.KeyInfoType;
import com.rsa.riat.xml.ws.xmldsig.impl.bindings.ReferenceType;
import com.rsa.riat.xml.ws.xmldsig.impl.bindings.SignatureType;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SignatureVerifier {

	private static final TraceLog logger = TraceLog.getTraceLogger(SignatureVerifier.class);

	/**
	 * Shared factory, used both to bind the Signature element and to bind the BinarySecurityToken
	 * whose Id the key info must reference.
	 */
	private final WSTrustElementFactory trustFactory = WSTrustElementFactory.getInstance();
	private final XMLUtils xmlUtils = new XMLUtils();

	/**
	 * Injected by Spring; checkCertificateValidity dereferences it, so an instance built outside
	 * the container fails in that step, and the failure surfaces as false.
	 */
	@Autowired(required = true)
	private STSConfigUtil stsConfigUtil;

	/**
	 * The certificates list serves twice: as the set whose dates are checked and as the candidates
	 * from which X509KeySelector picks the validation key.
	 */
	public boolean verifySignature(Element secHeader, Document doc, List<java.security.cert.X509Certificate> certificates) {

		logger.log(Level.VERBOSE, "Fetching signature elemer from security header");
		Element signatureElement = xmlUtils.getElement("http://www.w3.org/2000/09/xmldsig#", secHeader, "Signature");

		XMLSignatureFactory xmlSignFactory = XMLSignatureFactory.getInstance("DOM");
		try {
			if (null == signatureElement) {
				logger.log(Level.ERROR, "No signature found in the soap header for signarture verification");
				return false;
			}
			// Binding failures throw XMLBindingException, which the catch below turns into false.
			final SignatureType signatureType = trustFactory.createSignatureFrom(signatureElement);

			boolean isTrueSignedInfo = checkSignedInfo(doc, secHeader, signatureType);
			if (!isTrueSignedInfo) {
				return false;
			}
			// Runs before the cryptographic check, so an out-of-window certificate throws
			// CertificateException and ends in the catch with false.
			checkCertificateValidity(certificates);

			// Rooting the context at the signature element lets same-document references such as
			// "#id" resolve within its DOM.
			final DOMValidateContext context = new DOMValidateContext(new X509KeySelector(certificates), signatureElement);

			final XMLSignature signature = xmlSignFactory.unmarshalXMLSignature(context);

			logger.log(Level.VERBOSE, "Verifying BST signature");
			// validate checks both the signature value and the digest of every reference.
			return signature.validate(context);
		}
		catch (Exception e) {
			logger.log(Level.ERROR, "Failure during BST signature verification", e);
		}
		return false;
	}

	/**
	 * Checks that the signature covers the SOAP body (or the RequestSecurityToken), the timestamp if present,
	 * and that a key info reference points to the binary security token.
	 */
	private boolean checkSignedInfo(Document doc, Element secHeader, final SignatureType signatureType) throws XMLBindingException {

		// A signature carrying any ds:Object content is rejected outright.
		if (!signatureType.getObject().isEmpty())
			return false;

		Element bodyElement =
		    xmlUtils.getElement("http://schemas.xmlsoap.org/soap/envelope/", doc.getDocumentElement(), "Body");
		List<ReferenceType> references = signatureType.getSignedInfo().getReference();
		String idAttrName = "Id";

		// DOM getAttribute returns an empty string when the attribute is absent, which triggers
		// the fallback to the wsu-qualified Id.
		String idRef = bodyElement.getAttribute(idAttrName);
		if ((null == idRef) || (0 == idRef.length())) {
			idRef =
			    bodyElement.getAttributeNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
			        idAttrName);
		}
		// When the Body is not referenced, the first wst:RequestSecurityToken inside it must be;
		// e.g. RST Id="rst-1" requires a reference URI "#rst-1".
		if (!checkReferences(references, idRef)) {
			Node rstElement =
			    bodyElement.getElementsByTagNameNS("http://docs.oasis-open.org/ws-sx/ws-trust/200512",
			        "RequestSecurityToken").item(
			        0);
			if (rstElement != null) {
				// getNamedItem matches the qualified name "Id" only, so a prefixed wsu:Id on the
				// RST is not found here.
				Node idAttributeNode = rstElement.getAttributes().getNamedItem("Id");
				if (null == idAttributeNode) {
					return false;
				}
				idRef = idAttributeNode.getTextContent();

				if (!checkReferences(references, idRef)) {
					logger.log(Level.VERBOSE, "SOAP Body or <wst:RequestSecurityToken> not signed");
					return false;
				}
			}
			else {
				logger.log(Level.VERBOSE, "SOAP Body not signed");
				return false;
			}
		}
		Element timestampElement =
		    xmlUtils.getElement(
		        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
		        secHeader, "Timestamp");

		// A Timestamp is optional, but if present it must be signed; here the wsu-qualified Id is
		// tried before the plain one.
		if (null != timestampElement) {
			idRef = timestampElement.getAttributeNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", idAttrName);
			if (idRef == null || idRef.trim().equals("")) {
				idRef = timestampElement.getAttribute("Id");
			}
			if (!checkReferences(references, idRef)) {
				logger.log(Level.VERBOSE, "<wsu:Timestamp> is present but not signed");
				return false;
			}
		}

		// For each SecurityTokenReference/Reference in KeyInfo, the URI must equal "#" plus the
		// BinarySecurityToken Id; missing KeyInfo or references pass.
		KeyInfoType keyType = signatureType.getKeyInfo();
		if (keyType != null) {
			List list = keyType.getContent();
			if ((list != null) && (!list.isEmpty())) {
				for (Object obj : list) {
					if ((obj instanceof JAXBElement)) {
						JAXBElement element = (JAXBElement) obj;
						if (SecurityTokenReferenceType.class.equals(element.getDeclaredType())) {
							SecurityTokenReferenceType ref = (SecurityTokenReferenceType) element.getValue();
							List any = ref.getAny();
							if ((any != null) && (!list.isEmpty())) {
								for (Object object : any) {
									if ((object instanceof JAXBElement)) {
										JAXBElement elemnt = (JAXBElement) object;
										if (com.rsa.riat.xml.ws.security.secext.impl.bindings.ReferenceType.class.equals(elemnt.getDeclaredType())) {
											com.rsa.riat.xml.ws.security.secext.impl.bindings.ReferenceType refType =
											    (com.rsa.riat.xml.ws.security.secext.impl.bindings.ReferenceType) elemnt.getValue();
											// Each Reference is compared against the first
											// BinarySecurityToken in the header, using the bound
											// Id and falling back to the raw Id attribute.
											String refId =
											    trustFactory.createBSTFrom(
											        xmlUtils.getElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", secHeader, "BinarySecurityToken")).getId();
											if ((null == refId) || (0 == refId.length())) {
												Element bstElement =
												    xmlUtils.getElement("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", secHeader, "BinarySecurityToken");

												refId = bstElement.getAttribute(idAttrName);
											}
											// E.g. a token Id "X509-1" becomes "#X509-1", which
											// must match the URI exactly.
											refId = "#" + refId;
											if (!refId.equals(refType.getURI())) {
												return false;
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}

		return true;
	}

	/**
	 * Returns true when any reference URI equals "#" plus idRef; a null idRef is false, and an
	 * empty one matches only a bare "#".
	 */
	private boolean checkReferences(final List<ReferenceType> references, String idRef) {

		if (null == idRef)
			return false;

		String id = "#" + idRef;

		for (int i = 0; i < references.size(); i++) {
			String uri = references.get(i).getURI();

			if (id.equals(uri)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Throws on the first certificate outside its window; an empty list passes. Bounds are
	 * exclusive: with notAfter 10:00:00 and a tolerance of 300000 in Date.getTime() units, the
	 * check fails from 10:05:00 on.
	 */
	private void checkCertificateValidity(List<java.security.cert.X509Certificate> certificates) throws CertificateException {

		for (X509Certificate certificate : certificates) {
			Date issueDate = certificate.getNotBefore();
			Date expiryDate = certificate.getNotAfter();
			long currentTime = System.currentTimeMillis();
			long toleranceFactor = stsConfigUtil.getSTSConfig().getToleranceFactor();
			long toleranceAdjustedCreated = issueDate.getTime() - toleranceFactor;
			long toleranceAdjustedExpires = expiryDate.getTime() + toleranceFactor;
			if (currentTime >= toleranceAdjustedExpires || currentTime <= toleranceAdjustedCreated) {
				throw new CertificateException("Certificate passed is not valid");
			}
		}

	}
}
