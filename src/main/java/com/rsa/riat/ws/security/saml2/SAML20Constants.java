/*
 * Shared string constants for SAML 2.0 assertions: namespace URIs and prefixes, a schema-location
 * list, issuer and NameID formats, subject confirmation methods, authentication context class
 * references, element local names and an attribute name format. SAML20Builder uses the xs and xsi
 * pairs, the entity issuer format and the UPN format. SAML20Bootstrap uses the extension URI with
 * the advice local name.
 */
package com.rsa.riat.ws.security.saml2;

public class SAML20Constants {
	
	// namespace URIs
	public static final String XS_NS_URI = "http://www.w3.org/2001/XMLSchema";
	/**
	 * Equal to the literal used for the Condition and Attribute names in SAML20Bootstrap.
	 */
	public static final String SAML2_NS_URI = "urn:oasis:names:tc:SAML:2.0:assertion";
	public static final String SAML2_ASSERTION_LOCAL_NAME = "Assertion";
	public static final String XSI_NS_URI = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * Extension namespace, paired with RSA_NS_PREFIX. SAML20Bootstrap registers the advice element
	 * under it.
	 */
	public static final String RSA_NS_URI = "http://www.vendor.example/names/2009/12/std-ext/SAML2.0";
	public static final String DEL_NS_URI = "urn:oasis:names:tc:SAML:2.0:conditions:delegation";
	
	// namespace prefixes
	public static final String XS_NS_PREFIX = "xs";
	public static final String XSI_NS_PREFIX = "xsi";
	public static final String RSA_NS_PREFIX = "rsa";
	public static final String DEL_NS_PREFIX = "del";
	
	// schema locations
	public static final String ASSERTION_SCHEMA_LOCS = SAML2_NS_URI + " http://docs.oasis-open.org/security/saml/v2.0/saml-schema-assertion-2.0.xsd" +
													   " " + RSA_NS_URI + " saml-schema-assertion-2.0-extensions.xsd" +
													   " " + DEL_NS_URI + " http://docs.oasis-open.org/security/saml/Post2.0/sstc-saml-delegation.xsd";
	
	// assertion issuer format
	public static final String ASSERTION_ISSUER_FORMAT = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
	
	// name id formats
	public static final String NAME_ID_FORMAT_UNSPECIFIED = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
	/**
	 * createDelegate always uses this format for delegate NameIDs.
	 */
	public static final String NAME_ID_FORMAT_UPN = "http://schemas.xmlsoap.org/claims/UPN";
	
	// name id qualifiers
	// The NameQualifier is a SHOULD attribute and if is not provided then it is interpreted to be NULL, which means local identity. 
	public static final String NAME_ID_QUALIFIER_LOCAL = "local";
	
	// subject confirmation methods
	public static final String BEARER_SUBJECT_CONFIRMATION_METHOD_ID = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
	/**
	 * Confirmation method that fits the key data from createKeyConfirmationDataType.
	 */
	public static final String HOLDER_OF_KEY_SUBJECT_CONFIRMATION_METHOD_ID = "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key";
	
	// authN context class refs
	public static final String AUTHN_CTX_CLASS_REF_WINDOWS = "urn:federation:authentication:windows";
	public static final String AUTHN_CTX_CLASS_REF_PWD = "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport";
	public static final String AUTHN_CTX_CLASS_REF_KERB = "urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos";
	public static final String AUTHN_CTX_CLASS_REF_XMLDSig = "urn:oasis:names:tc:SAML:2.0:ac:classes:XMLDSig";
	
	public static final String ISSUER_ELEMENT = "Issuer";
	public static final String SIGNATURE_ELEMENT = "Signature";
	
	/**
	 * Combined with RSA_NS_URI and the prefix "rsa" to form the advice element name registered in
	 * SAML20Bootstrap.
	 */
	public static final String RSA_ADVICE_LOCAL_NAME =  "RSAAdvice";	
	
	// attribute name format
	public static final String ATTRIBUTE_NAME_FORMAT = "urn:oasis:names:tc:SAML:2.0:attrname-format:uri";
}
