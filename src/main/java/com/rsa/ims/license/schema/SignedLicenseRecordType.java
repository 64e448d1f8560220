package com.rsa.ims.license.schema;

import com.altova.xml.XmlException;
import com.rsa.ims.license.schema.license.licenseRecordType;

import java.io.FileOutputStream;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.keys.content.x509.XMLX509Certificate;
import org.apache.xml.security.keys.keyresolver.KeyResolverException;
import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.transforms.params.InclusiveNamespaces;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SignedLicenseRecordType extends licenseRecordType {
	private static final long serialVersionUID = 20060424L;

	static {
		Init.init();

		unsignedMarker = new byte[]{

		};

		emptySignature = new byte[]{



		};
	}

	private static final byte[] unsignedMarker;
	private static final byte[] emptySignature;

	private String algorithm = null;
	private Key privateKey = null;
	private Key publicKey = null;
	private Collection<?> certs = null;

	private static String[] encodedStrings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
	};

	public SignedLicenseRecordType(licenseRecordType newdata) {
		super(newdata);
	}

	/**
	 * Create a SignedLicenseRecord from an already-signed document.
	 * This constructor verifies the signature of the record.
	 * @throws XmlException
	 */
	public SignedLicenseRecordType(Document doc) {
		super(doc);
		verifyWithPublicKey();
	}

	/**
	 * Create a SignedLicenseRecord from an already-signed document.
	 * This constructor verifies the signature of the record.
	 * @throws XmlException
	 */
	public SignedLicenseRecordType(Node node) {
		super(node);
		verifyWithPublicKey();
	}

	public SignedLicenseRecordType(com.altova.xml.Document doc, String path, String name, String nsuri) {
		super(doc, path, name, nsuri);
	}

	public void saveToFile(String fileName) throws XmlException {
		internalAdjustPrefix(domNode, true);
		adjustPrefix();
		sign();

		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			XMLUtils.outputDOM(domNode, fos, true);
		}
		catch (Exception e) {
			throw new XmlException(e);
		}
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setPrivateKey(Key privateKey) {
		this.privateKey = privateKey;
	}

	public void setPublicKey(Key publicKey) {
		this.publicKey = publicKey;
	}

	public void setCerts(Collection<?> certs) {
		this.certs = certs;
	}

	public void sign() throws XmlException {
		if (privateKey == null) return;

		try {
			String ref = getid().toString();
			Node el = getDomNode();
			Document doc = el.getOwnerDocument();
			XMLSignature sig = new XMLSignature(doc, null, algorithm, encodedStrings[7]);

			addComment(encodedStrings[10]);

			addReturn();
			el.appendChild(sig.getElement());
			addReturn();

			addComment(encodedStrings[13]);
			addReturn();

			Transforms transforms = new Transforms(sig.getDocument());
			transforms.addTransform(encodedStrings[6]);
			transforms.addTransform(encodedStrings[7]);

			InclusiveNamespaces ns = new InclusiveNamespaces(doc, encodedStrings[11]);
			transforms.item(1).getElement().appendChild(ns.getElement());

			sig.addDocument(""+ref, transforms);

			X509Data x509 = new X509Data(doc);
			if (certs != null) {
				for (Object o : certs) {
					if (o instanceof X509Certificate)
						x509.addCertificate((X509Certificate)o);
				}
			}

			if (x509.lengthCertificate() > 0) {
				KeyInfo keyInfo = new KeyInfo(doc);
				keyInfo.add(x509);
				sig.getElement().appendChild(keyInfo.getElement());
			}

			sig.sign(privateKey);
		}
		catch (XMLSecurityException e) {
			XmlException xe = new XmlException(encodedStrings[12] + e.getLocalizedMessage());
			xe.setStackTrace(e.getStackTrace());
			throw xe;
		}
	}

	public void verifyWithPublicKey() throws XmlException {
		verifyKey(publicKey);
	}

	public void verifyCertificate(Certificate cert) throws XmlException {
		verifyKey(cert.getPublicKey());
	}

	public void verifyKey(Key publicKey) throws XmlException {
		try {
			Element el = (Element)getSignature().getDomNode();
			XMLSignature sig = new XMLSignature(el, null);
			boolean isInsecureTransforms = true;

			SignedInfo si = sig.getSignedInfo();
			if (si.getLength() == 1) {
				Reference ref = si.item(0);
				String refURI = ref.getURI();
				String expectedURI = getid().toString();
				if ((refURI == null) ||
					refURI.equals("") || //$NON-NLS-1$
					refURI.equals(""+expectedURI)) { //$NON-NLS-1$
					Transforms transforms = ref.getTransforms();

					// The required transform must be present; the only other one allowed is the canonicalization
					boolean foundRequiredTransform = false;

					for (int i=0; i<transforms.getLength(); i++) {
						String algorithm = transforms.item(i).getURI();

						if (algorithm.equals(encodedStrings[6])) {
							foundRequiredTransform = true;
						}
						else if (!algorithm.equals(encodedStrings[7])) {
							foundRequiredTransform = false;
							break;
						}
					}
					isInsecureTransforms = !foundRequiredTransform;
				}
			}

			if (isInsecureTransforms) {
				throw new XmlException(encodedStrings[5]);
			}

			if (publicKey == null) {
				validateCertificates(sig.getKeyInfo());
				publicKey = sig.getKeyInfo().getPublicKey();
			}

			if (!sig.checkSignatureValue(publicKey))
				throw new XmlException(encodedStrings[9]);
		}
		catch (XMLSecurityException e) {
			XmlException xe = new XmlException(encodedStrings[8] + e.getMessage());
			xe.setStackTrace(e.getStackTrace());
			throw xe;
		}
	}

	private void validateCertificates(KeyInfo keyInfo) throws XmlException {
		try {
			X509Certificate signingCert = keyInfo.getX509Certificate();
			if ((signingCert != null) && (keyInfo.lengthX509Data() == 1)) {
				Date now = getcreationDate().getDate();

				/*
				 * Validate the certificates dates
				 */
				if (now.before(signingCert.getNotBefore()) ||
					now.after(signingCert.getNotAfter())) {
					throw new XmlException(encodedStrings[1]);
				}

				/*
				 * Validate the key signature
				 */
				boolean validatedSignature = false;
				boolean categoryMatches = getlicenseCategory().toString().equalsIgnoreCase(encodedStrings[3]);

				X509Data x509Data = keyInfo.itemX509Data(0);
				for (int i=0; i<x509Data.lengthCertificate(); i++) {
					XMLX509Certificate xmllicenseCert = x509Data.itemCertificate(i);

					X509Certificate licenseCert = xmllicenseCert.getX509Certificate();
					byte[] signature = licenseCert.getSignature();
					if (categoryMatches && Arrays.equals(signature, unsignedMarker)) {
						// For this license category the unsigned marker signature is accepted
						validatedSignature = true;
						break;
					}

					if (Arrays.equals(signature, emptySignature)) {
						validatedSignature = true;
						break;
					}
				}

				if (!validatedSignature) {
					throw new XmlException(encodedStrings[4]);
				}
			}
			else throw new XmlException(encodedStrings[2]);
		}
		catch (KeyResolverException e) {
			throw new XmlException(encodedStrings[2]);
		}
		catch (XMLSecurityException e) {
			throw new XmlException(encodedStrings[0]);
		}
	}

	private static char[] decodeChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) chars[0] ^= 'A';
		
		return chars;
	}

	private static String decodeString(char[] chars) {
		int n = chars.length;
		for (int i=0; i<n; i++) {
			switch (i%5) {
			case 0: chars[i] = (char)(chars[i]^'X'); break;
			case 1: chars[i] = (char)(chars[i]^'+'); break;
			case 2: chars[i] = (char)(chars[i]^'Q'); break;
			case 3: chars[i] = (char)(chars[i]^'\u0004'); break;
			default: chars[i] = (char)(chars[i]^'A'); break;
			}
		}
		
		return new String(chars).intern();
	}
}
