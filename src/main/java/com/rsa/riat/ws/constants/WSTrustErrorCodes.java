package com.rsa.riat.ws.constants;

/**
 * Holds the string fault codes for WS-Trust failures. ErrorHandler passes FAILED_AUTHN_ERROR_CODE
 * to WSTrustException, and the literal "BadRequest" written in AuthnProcessorChain matches
 * BAD_REQUEST_ERROR_CODE.
 */
public class WSTrustErrorCodes {

   public static final String REQUEST_FAILED_ERROR_CODE = "RequestFailed";

   public static final String FAILED_AUTHN_ERROR_CODE = "FailedAuthentication";

   public static final String BAD_REQUEST_ERROR_CODE = "BadRequest";

   public static final String INVALID_TIME_RANGE_ERROR_CODE = "InvalidTimeRange";

   public static final String INVALID_REQUEST = "InvalidRequest";

   public static final String UNABLE_TO_RENEW = "UnableToRenew";

   public static final String RENEW_NEEDED = "RenewNeeded";

   public static final String INVALID_SEC_TOKEN = "InvalidSecurityToken";
}
