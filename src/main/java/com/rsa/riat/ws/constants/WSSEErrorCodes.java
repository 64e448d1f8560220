/*
 * Holds the string fault codes used for WS-Security failures. BSTAuthnHandler passes them when it
 * throws WSSESecurityException. FAILED_AUTHENTICATION has the same text as a WS-Trust code of the
 * same name.
 */
package com.rsa.riat.ws.constants;

public class WSSEErrorCodes {

	public static final String UNSUPPORTED_SEC_TOKEN_ERROR_CODE = "UnsupportedSecurityToken";

	public static final String UNSUPPORTED_ALGO_ERROR_CODE = "UnsupportedAlgorithm";

   public static final String INVALID_SECURITY_ERROR_CODE = "InvalidSecurity";

   public static final String INVALID_SEC_TOKEN_ERROR_CODE = "InvalidSecurityToken";

   public static final String FAILED_CHECK_ERROR_CODE = "FailedCheck";

   public static final String SECURITY_TOKEN_UNAVAILABLE_ERROR_CODE = "SecurityTokenUnavailable";

   public static final String MESSAGE_EXPIRED_ERROR_CODE = "MessageExpired";
   
   public static final String FAILED_AUTHENTICATION = "FailedAuthentication";
}
