package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.BinarySecurityTokenType;

import java.io.ByteArrayInputStream;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.ws.security.util.Base64;

/**
 * This class implements the BinarySecurityToken interface.
 */

public class BinarySecurityTokenImpl extends BinarySecurityTokenType implements
		BinarySecurityToken {

	private static final TraceLog logger = TraceLog
			.getTraceLogger(BinarySecurityTokenImpl.class);

	/**
	 * This is the standard CertificateFactory type name for X.509 certificates.
	 */
	private static final String DEFAULT_CERTIFICATE_TYPE = "X509";

	/**
	 * Certificate chain represented by the binary security token.
	 */
	private List<X509Certificate> certificateChain;

	/**
	 * Certificate represented by this binary security token.
	 */
	private X509Certificate certificate;

	/**
	 * 
	 * Parameterized Constructor
	 * 
	 * Creates a BinarySeurityToken object from a JAXB
	 * {@link BinarySecurityTokenType} instance.
	 * 
	 * @param bst
	 *            - JAXB {@link BinarySecurityTokenType} which needs to be
	 *            converted to {@link BinarySecurityToken}.
	 */
	public BinarySecurityTokenImpl(BinarySecurityTokenType bst) {

		this.setEncodingType(bst.getEncodingType());
		this.setId(bst.getId());
		this.setValue(bst.getValue());
		this.setValueType(bst.getValueType());

		// Parse failures are only logged, so the certificate and the chain may stay null after
		// construction.
		buildCertificates();
	}

	/**
	 * Create BinarySecurityToken using the arguments.
	 * 
	 * @param token
	 *            binary security token.
	 * @param tokenType
	 *            binary security token type.
	 */
	public BinarySecurityTokenImpl(String token, String tokenType) {
		this.setValue(token);
		this.setValueType(tokenType);

		// In this constructor the id and the encoding type stay unset.
		buildCertificates();
	}

	/**
	 * Decodes the token value into the certificate and certificate chain
	 * according to the value type. Failures are logged only.
	 */
	private void buildCertificates() {

		// Every exception, including those thrown by the chain ordering, is caught and logged.
		// Construction therefore never fails on a bad token value.
		try {
			CertificateFactory certificateFactory = CertificateFactory
					.getInstance(DEFAULT_CERTIFICATE_TYPE);

			// The value is always treated as Base64, whatever the encoding type says.
			byte[] certData = Base64.decode(getValue());
			String valueType = getValueType();

			// Value types are compared ignoring case. A value type that matches none of the three
			// branches leaves both the certificate and the chain unset.
			if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3".equalsIgnoreCase(valueType)) {
			    
                // For a single certificate, the chain holds just that certificate.
                certificate = (X509Certificate) certificateFactory.generateCertificate(
                                                              new ByteArrayInputStream(certData));
                certificateChain = new ArrayList<X509Certificate>();
                certificateChain.add(certificate);
                
            } else if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1".equalsIgnoreCase(valueType)) {
				
                // Only the chain is filled on this branch; the certificate field is left as it
                // was. The chain keeps the order the CertPath returns.
                CertPath certPath = certificateFactory.generateCertPath(
		                           new ByteArrayInputStream(certData));
				List<? extends Certificate> certificates = certPath.getCertificates();
				
				certificateChain = new ArrayList<X509Certificate>();
				
				for (Certificate cert: certificates) {
					certificateChain.add((X509Certificate)cert);
				}
				
			} else if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7".equalsIgnoreCase(valueType)) { 
				
			    // The PKCS7 branch does not rely on the certificate order, so the list is
			    // reordered below. The certificate field is left as it was here too.
			    CertPath certPath = certificateFactory.generateCertPath(
			                       new ByteArrayInputStream(certData), "PKCS7");
			    // The list is copied into an ArrayList because CertPath.getCertificates returns an
			    // immutable list and the ordering step removes entries.
			    List<X509Certificate> certificates = new ArrayList<X509Certificate>((List<X509Certificate>) certPath.getCertificates());
			    certificateChain = getOrderedCertificateChainFromUnorderedCertList(certificates);
			}

		} catch (Exception e) {
			logger.log(Level.ERROR, "Unexpected failure parsing BST certificates", e);
		}
	}

	/**
	 * Orders the certificates into a chain starting with the end entity; all
	 * certificates must belong to the chain.
	 */
	private List<X509Certificate> getOrderedCertificateChainFromUnorderedCertList(List<X509Certificate> certificates) 
	                                                            throws WSTrustException {
	    		    
	    // The chain is built in two passes. The first pass walks up through issuers from the first
	    // certificate, and the second walks down through subordinates from the current head.
	    // Example: with [B, C, A], where A issued B and B issued C, the upward pass gives [B, A]
	    // and the downward pass gives [C, B, A]. The end entity comes first.
	    List<X509Certificate> chainOfCerts = new ArrayList<X509Certificate>(certificates.size());
	    // An empty input throws IndexOutOfBoundsException, which buildCertificates catches and
	    // logs.
	    X509Certificate cert = certificates.remove(0);
	    chainOfCerts.add(cert);
	    
	    while (null != cert) {
	        // A self-signed certificate ends the upward walk. Issuers are matched by X500 name
	        // equality only.
	        if (cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
	            break;
	        cert = findIssuer(certificates, cert, chainOfCerts);
	    }
	    
	    cert = chainOfCerts.get(0); 
	    // Stops when no subordinate of the head is found or when every certificate has been
	    // placed.
	    while (null != cert && certificates.size() > 0) {
	        cert = findSubordinate(certificates, cert, chainOfCerts);
	    }
	    
	    // Leftover certificates mean the input was not one linear chain, for example two
	    // certificates issued by the same parent.
	    if (certificates.size() > 0) {
	        throw new WSTrustException("Invalid PKCS7 certificate collection in BST token", 
	                                        STSMessageKey.RETRIEVE_CERT_FROM_BST_FAILED);
	    }
	    
        return chainOfCerts;	    
	}
	
	private X509Certificate findSubordinate(List<? extends Certificate> certificates, 
											X509Certificate cert, 
											List<X509Certificate> chainOfCerts) {
	    
	    X509Certificate subordinate = null;
	    Iterator<? extends Certificate> iterator = certificates.iterator();
	    while (iterator.hasNext()) {
	        subordinate = (X509Certificate)iterator.next();
	        // The first name match wins; any further candidates stay in the list.
	        if (subordinate.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
	            // Inserting at index 0 keeps the end entity at the front.
	            chainOfCerts.add(0, subordinate);
                iterator.remove();
	            return subordinate;
	        }
	    }
        return null;
	}
	
	private X509Certificate findIssuer(List<? extends Certificate> certificates, 
												  X509Certificate cert, 
												  List<X509Certificate> chainOfCerts) {
	    
	    X509Certificate issuer = null;
	    Iterator<? extends Certificate> iterator = certificates.iterator();
	    while (iterator.hasNext()) {
	        issuer = (X509Certificate)iterator.next();
	        if (issuer.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
	            // Appending moves the chain toward the root.
	            chainOfCerts.add(issuer);
	            iterator.remove();
	            return issuer;
	        }
	    }
        return null;
	    
	}
	
	/**
	 * 
	 * This function returns the value representing the token. The value needs
	 * to be cast by the developer, using the {@link #getType()} before
	 * processing.
	 * 
	 * @return This token instance.
	 */
	public Object getTokenValue() {

		// The token itself is the value. Callers read getCertificate or getCertificateChain for
		// the parsed data.
		return this;
	}

	/**
	 * 
	 * This function returns the value of the type of the token
	 * 
	 * @return The X509v3 value type of the X.509 token profile.
	 */
	public String getType() {

		// X509v3 is always reported, even when the value type was PKIPath or PKCS7.
		return "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
	}

	/**
	 * To be used by the token implementers. This function will be called to set
	 * the certificate value
	 * 
	 * @param cert
	 *            certificate object
	 */
	public void setCertificate(X509Certificate cert) {
		// Only the field is set; the encoded value is not changed.
		this.certificate = cert;
	}

	/**
	 * 
	 * Return the certificate associated represented by the binary security token.
	 * 
	 * @return cert A {@link X509Certificate} object.
	 */
	public X509Certificate getCertificate() {
		return this.certificate;
	}

    /**
     * To be used by the token implementers. This function will be called to set
     * the certificate chain value.
     * 
     * @param chain A {@link List} containing the certificate chain
     */
    public void setCertificateChain(List<X509Certificate> chain) {
        this.certificateChain = chain;
    }	
    
	/**
	 * 
	 * Return the certificate chain of the token.
	 * 
	 * @return A {@link List} of {@link X509Certificate} objects.
	 */    
    public List<X509Certificate> getCertificateChain() {
        return certificateChain;
    }
}
