package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.Token;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * A token carried as Base64 text, with an optional certificate or certificate chain.
 */
public interface BinarySecurityToken extends Token {

	/**
	 * Value type URIs recognised for this token; compare them against getValueType() as exact
	 * strings.
	 */
	public static final String CTCOOKIE_TYPE = "http://www.rsa.com/names/2009/01/std-ext/WS-Trust1.3/Tokens/AxMToken";
	public static final String IMS_SESSION_TYPE = "http://www.rsa.com/names/2009/01/std-ext/WS-Trust1.3/Tokens/IMSSession";
	public static final String IMS_COOKIE_TYPE = "http://www.rsa.com/names/2009/01/std-ext/WS-Trust1.3/Tokens/IMSCookie";
	public static final String SAML_TOKEN_TYPE = "urn:oasis:names:tc:SAML:1.0:assertion";

	/**
	 * getId method returns the ID attribute
	 * 
	 * @return ID
	 */
	public String getId();

	/**
	 * setId method sets the Id attribute
	 * 
	 * @param Id
	 */
	public void setId(String Id);

	/**
	 * getValue method returns the Base64 encoded value of the token
	 * 
	 * @return String
	 */
	public String getValue();

	/**
	 * setValue method sets the Base64 encoded value of the token
	 * 
	 * @param valueBase64
	 */
	public void setValue(String valueBase64);

	/**
	 * getValueType method returns the value type attribute ( SAML / SubjectConfirmation / IMS etc..)
	 * 
	 * @return String
	 */
	public String getValueType();

	/**
	 * setValueType method sets the value type
	 * 
	 * @param valueType
	 */
	public void setValueType(String valueType);

	/**
	 * getEncodingType method returns the encoding type attribute ( Base64Binary / Der etc..)
	 * 
	 * @return String
	 */
	public String getEncodingType();

	/**
	 * setEncodingType method sets the Encoding Type
	 * 
	 * @param encodingType
	 */
	public void setEncodingType(String encodingType);

	/**
	 * getCertificateChain method returns the chain of certificates
	 * 
	 * @return List<X509Certificate>
	 */
	public List<X509Certificate> getCertificateChain();

	/**
	 * setCertificateChain method sets the chain of certificates
	 * 
	 * @param certificateChain
	 */
	public void setCertificateChain(List<X509Certificate> certificateChain);

	/**
	 * getCertificate method returns the X509Certificate
	 * 
	 * @return X509Certificate
	 */
	public X509Certificate getCertificate();

	/**
	 * setCertificate method sets the X509Certificate
	 * 
	 * @param certificate
	 *            - X509Certificate
	 */
	public void setCertificate(X509Certificate certificate);
}
