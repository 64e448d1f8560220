package com.rsa.riat.ws.security.trust.authn;

/**
 * Constants to distinguish between authentication types
 */
public class STSAuthnConstants {
	/**
	 * The username token type
	 */
	public static final String UserNameTokenType = "UNT";
	
	/**
	 * The binary security token type
	 */
	public static final String BinarySecurityTokenType = "BST";
}
