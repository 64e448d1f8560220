package com.rsa.riat.core;

import com.rsa.common.Description;

/**
 * Message keys of the token service; each key string matches its field name and the description
 * text is the default message, which STSMessages_i18n carries for the STS localizer.
 */
public class STSMessageKey
{
    /**
     * Each key string is what gets looked up, so a field and its string must be renamed together.
     * Changing the title changes only the default text.
     */
    @Description(title = "Active session already exist")
    public static final String ACTIVE_SESSION_ALREADY_EXIST = "ACTIVE_SESSION_ALREADY_EXIST";

    @Description(title = "Advice source not present in the Advice element")
    public static final String ADVICE_SOURCE_NOT_PRESENT = "ADVICE_SOURCE_NOT_PRESENT";

    @Description(title = "Attribute name not present in attribute element of advice element")
    public static final String ATTR_NAME_ADVICE_NOT_PRESENT = "ATTR_NAME_ADVICE_NOT_PRESENT";

    @Description(title = "Auth plugin class not loaded")
    public static final String AUTH_PLUGIN_CLASS_NOT_LOADED = "AUTH_PLUGIN_CLASS_NOT_LOADED";

    @Description(title = "Renewal of bearer token is not allowed")
    public static final String BEARER_TKN_RENEWAL_FAILED = "BEARER_TKN_RENEWAL_FAILED";

    /**
     * The five BET keys split one kind of failure by the part that is missing or invalid: encoding
     * type, value or value type.
     */
    @Description(title = "Bet encoding type missing")
    public static final String BET_ENCODING_TYPE_MISSING = "BET_ENCODING_TYPE_MISSING";

    @Description(title = "Bet invalid encoding type")
    public static final String BET_INVALID_ENCODING_TYPE = "BET_INVALID_ENCODING_TYPE";

    @Description(title = "Bet invalid value type")
    public static final String BET_INVALID_VALUE_TYPE = "BET_INVALID_VALUE_TYPE";

    @Description(title = "Bet value missing")
    public static final String BET_VALUE_MISSING = "BET_VALUE_MISSING";

    @Description(title = "Bet value type missing")
    public static final String BET_VALUE_TYPE_MISSING = "BET_VALUE_TYPE_MISSING";

    @Description(title = "Certificate not trusted")
    public static final String CERTIFICATE_NOT_TRUSTED = "CERTIFICATE_NOT_TRUSTED";

    @Description(title = "Configuration error")
    public static final String CONFIGURATION_ERROR = "CONFIGURATION_ERROR";

    @Description(title = "Context identifier missing")
    public static final String CONTEXT_IDENTIFIER_MISSING = "CONTEXT_IDENTIFIER_MISSING";

    @Description(title = "Context message not found")
    public static final String CONTEXT_MESSAGE_NOT_FOUND = "CONTEXT_MESSAGE_NOT_FOUND";

    /**
     * There is one COULD_NOT_CREATE key for each source and target pair, so a new conversion needs
     * its own key and title.
     */
    @Description(title = "Could not create BST from Source")
    public static final String COULD_NOT_CREATE_BST_FROM_SOURCE = "COULD_NOT_CREATE_BST_FROM_SOURCE";

    @Description(title = "Could not create Element from RSTR Bean")
    public static final String COULD_NOT_CREATE_ELEMENT_FROM_RSTR_BEAN = "COULD_NOT_CREATE_ELEMENT_FROM_RSTR_BEAN";

    @Description(title = "Could not create Element object from RST Bean")
    public static final String COULD_NOT_CREATE_ELEMENT_FROM_RST_BEAN = "COULD_NOT_CREATE_ELEMENT_FROM_RST_BEAN";

    @Description(title = "Could not create RSTR from Element")
    public static final String COULD_NOT_CREATE_RSTR_FROM_ELEMENT = "COULD_NOT_CREATE_RSTR_FROM_ELEMENT";

    @Description(title = "Could not create RSTR from JAXB Element")
    public static final String COULD_NOT_CREATE_RSTR_FROM_JAXB_ELEMENT = "COULD_NOT_CREATE_RSTR_FROM_JAXB_ELEMENT";

    @Description(title = "Could not create RSTR from Source")
    public static final String COULD_NOT_CREATE_RSTR_FROM_SOURCE = "COULD_NOT_CREATE_RSTR_FROM_SOURCE";

    @Description(title = "Could not create RSTR from string")
    public static final String COULD_NOT_CREATE_RSTR_FROM_STRING = "COULD_NOT_CREATE_RSTR_FROM_STRING";

    @Description(title = "Could not create RST from Element")
    public static final String COULD_NOT_CREATE_RST_FROM_ELEMENT = "COULD_NOT_CREATE_RST_FROM_ELEMENT";

    @Description(title = "Could not create RST from JAXB Element")
    public static final String COULD_NOT_CREATE_RST_FROM_JAXB_ELEMENT = "COULD_NOT_CREATE_RST_FROM_JAXB_ELEMENT";

    @Description(title = "Could not create RST from Source")
    public static final String COULD_NOT_CREATE_RST_FROM_SOURCE = "COULD_NOT_CREATE_RST_FROM_SOURCE";

    @Description(title = "Could not create RST from string")
    public static final String COULD_NOT_CREATE_RST_FROM_STRING = "COULD_NOT_CREATE_RST_FROM_STRING";

    @Description(title = "Could not create SignatureType from Source")
    public static final String COULD_NOT_CREATE_SIGNATURETYPE_FROM_SOURCE = "COULD_NOT_CREATE_SIGNATURETYPE_FROM_SOURCE";

    @Description(title = "Could not create Source object from RSTRC Bean")
    public static final String COULD_NOT_CREATE_SOURCE_FROM_RSTRC_BEAN = "COULD_NOT_CREATE_SOURCE_FROM_RSTRC_BEAN";

    @Description(title = "Could not create Source object from RSTR Bean")
    public static final String COULD_NOT_CREATE_SOURCE_FROM_RSTR_BEAN = "COULD_NOT_CREATE_SOURCE_FROM_RSTR_BEAN";

    @Description(title = "Could not create Source object from RST Bean")
    public static final String COULD_NOT_CREATE_SOURCE_FROM_RST_BEAN = "COULD_NOT_CREATE_SOURCE_FROM_RST_BEAN";

    @Description(title = "Could not create String from RSTR")
    public static final String COULD_NOT_CREATE_STRING_FROM_RSTR = "COULD_NOT_CREATE_STRING_FROM_RSTR";

    @Description(title = "Could not create UNT from Source")
    public static final String COULD_NOT_CREATE_UNT_FROM_SOURCE = "COULD_NOT_CREATE_UNT_FROM_SOURCE";

    @Description(title = "Could not load contract class")
    public static final String COULD_NOT_LOAD_CONTRACT_CLASS = "COULD_NOT_LOAD_CONTRACT_CLASS";

    @Description(title = "Could not replace with original assertion")
    public static final String COULD_NOT_REPLACE_WITH_ORIGINAL_ASSERTION = "COULD_NOT_REPLACE_WITH_ORIGINAL_ASSERTION";

    @Description(title = "Create sec context failed")
    public static final String CREATE_SEC_CONTEXT_FAILED = "CREATE_SEC_CONTEXT_FAILED";

    @Description(title = "Cred info missing")
    public static final String CRED_INFO_MISSING = "CRED_INFO_MISSING";

    /**
     * Sits alongside INSUFFICIENT_PRIVILEGE_FOR_DELEGATABLE_TKN and
     * USER_DOES_NOT_HAVE_SUFFICIENT_PRIVILEGE. Each is raised by its own key and is not
     * interchangeable with the others.
     */
    @Description(title = "Delegate has insufficient privileges")
    public static final String DELEGATE_HAS_INSUFFICIENT_PRIVILEGED = "DELEGATE_HAS_INSUFFICIENT_PRIVILEGED";

    @Description(title = "Delegated request seems to be Impersonated")
    public static final String DELEGATE_IS_IMPERSONATED = "DELEGATE_IS_IMPERSONATED";

    /**
     * Has the same title as INVALID_DELEGATE, so the shown text alone does not tell which of the
     * two keys was raised.
     */
    @Description(title = "Delegate is invalid")
    public static final String DELEGATE_IS_INVALID = "DELEGATE_IS_INVALID";

    @Description(title = "Delegate Name ID is missing")
    public static final String DELEGATE_NAME_ID_MISSING = "DELEGATE_NAME_ID_MISSING";

    @Description(title = "Password present in the UserName token present in DelegateTo")
    public static final String DELEGATE_TO_PWD_PRESENT = "DELEGATE_TO_PWD_PRESENT";

    /**
     * The RST_NOT_SUPPORTED keys each name one element and the binding that refuses it, one key
     * for each pair.
     */
    @Description(title = "Renew binding does not support DelegateTo within RST")
    public static final String DELEGATE_TO_RST_NOT_SUPPORTED_RENEW_BINDING = "DELEGATE_TO_RST_NOT_SUPPORTED_RENEW_BINDING";

    @Description(title = "Delegate to rst not supported validate binding")
    public static final String DELEGATE_TO_RST_NOT_SUPPORTED_VALIDATE_BINDING = "DELEGATE_TO_RST_NOT_SUPPORTED_VALIDATE_BINDING";

    @Description(title = "Empty URI string passed for participant")
    public static final String EMPTY_URI_FOR_PARTICIPANT = "EMPTY_URI_FOR_PARTICIPANT";

    @Description(title = "Error while creating WS-Trust Factory")
    public static final String ERROR_CREATING_WS_TRUST_FACTORY = "ERROR_CREATING_WS_TRUST_FACTORY";

    @Description(title = "Error extracting bst from header")
    public static final String ERROR_EXTRACTING_BST_FROM_HEADER = "ERROR_EXTRACTING_BST_FROM_HEADER";

    @Description(title = "Error extracting unt from header")
    public static final String ERROR_EXTRACTING_UNT_FROM_HEADER = "ERROR_EXTRACTING_UNT_FROM_HEADER";

    @Description(title = "Error processing timestamp")
    public static final String ERROR_PROCESSING_TIMESTAMP = "ERROR_PROCESSING_TIMESTAMP";

    @Description(title = "Error while unmarshaling of Dom element")
    public static final String ERROR_UNMARSHALLING_DOM_ELEMENT = "ERROR_UNMARSHALLING_DOM_ELEMENT";

    /**
     * Has the same meaning as INVALID_EXPIRY_TIME but different text; each caller keeps the key it
     * raises.
     */
    @Description(title = "Expiry time is invalid")
    public static final String EXPIRY_TIME_IS_INVALID = "EXPIRY_TIME_IS_INVALID";

    @Description(title = "Insufficient privilege to get delegatable token")
    public static final String INSUFFICIENT_PRIVILEGE_FOR_DELEGATABLE_TKN = "INSUFFICIENT_PRIVILEGE_FOR_DELEGATABLE_TKN";

    @Description(title = "Internal Error while creating SAML 2.0 Token")
    public static final String INT_ERR_CREATING_SAML_TKN = "INT_ERR_CREATING_SAML_TKN";

    @Description(title = "Internal Error while processing the token")
    public static final String INT_ERR_PROCESSING_TKN = "INT_ERR_PROCESSING_TKN";

    @Description(title = "Invalid certificate")
    public static final String INVALID_CERTIFICATE = "INVALID_CERTIFICATE";

    /**
     * Same title as DELEGATE_IS_INVALID.
     */
    @Description(title = "Delegate is invalid")
    public static final String INVALID_DELEGATE = "INVALID_DELEGATE";

    @Description(title = "Invalid delegate user")
    public static final String INVALID_DELEGATE_USER = "INVALID_DELEGATE_USER";

    @Description(title = "Invalid expiry time")
    public static final String INVALID_EXPIRY_TIME = "INVALID_EXPIRY_TIME";

    @Description(title = "Invalid Request")
    public static final String INVALID_REQUEST = "INVALID_REQUEST";

    @Description(title = "Invalid requestType.")
    public static final String INVALID_REQUEST_TYPE = "INVALID_REQUEST_TYPE";

    @Description(title = "Invalid security")
    public static final String INVALID_SECURITY = "INVALID_SECURITY";

    @Description(title = "Invalid security header")
    public static final String INVALID_SEC_HEADER = "INVALID_SEC_HEADER";

    @Description(title = "Invalid soapAction header.")
    public static final String INVALID_SOAP_ACTION_HEADER = "INVALID_SOAP_ACTION_HEADER";

    @Description(title = "Invalid soap request")
    public static final String INVALID_SOAP_REQUEST = "INVALID_SOAP_REQUEST";

    @Description(title = "Invalid time range")
    public static final String INVALID_TIME_RANGE = "INVALID_TIME_RANGE";

    /**
     * Differs from TOKEN_TYPE_NOT_SUPPORTED and INVALID_TOKEN_TYPE_FOR_VALIDATE_REQ in key and
     * text, so a caller's choice among them changes the message shown.
     */
    @Description(title = "Token is not of valid type")
    public static final String INVALID_TOKEN_TYPE = "INVALID_TOKEN_TYPE";

    @Description(title = "Invalid token type for validate req")
    public static final String INVALID_TOKEN_TYPE_FOR_VALIDATE_REQ = "INVALID_TOKEN_TYPE_FOR_VALIDATE_REQ";

    @Description(title = "Invalid UserNameToken found in delegate to")
    public static final String INVALID_UNT_FOUND_FOR_DELEGATE_TO = "INVALID_UNT_FOUND_FOR_DELEGATE_TO";

    @Description(title = "Invalid URI for token type")
    public static final String INVALID_URI_FOR_TOKEN_TYPE = "INVALID_URI_FOR_TOKEN_TYPE";

    @Description(title = "Invalid user")
    public static final String INVALID_USER = "INVALID_USER";

    @Description(title = "Key Type Not Supported")
    public static final String KEY_TYPE_NOT_SUPPORTED = "KEY_TYPE_NOT_SUPPORTED";

    @Description(title = "Multiple authn tokens in req")
    public static final String MULTIPLE_AUTHN_TOKENS_IN_REQ = "MULTIPLE_AUTHN_TOKENS_IN_REQ";

    /**
     * Means the same as TOKEN_NOT_DELEGATABLE but has its own key and text.
     */
    @Description(title = "Non delegatable token can't be delegated")
    public static final String NON_DELEGATABLE_ERROR = "NON_DELEGATABLE_ERROR";

    @Description(title = "No active session")
    public static final String NO_ACTIVE_SESSION = "NO_ACTIVE_SESSION";

    @Description(title = "No cert registered for the soln")
    public static final String NO_CERT_REGISTERED_FOR_THE_SOLN = "NO_CERT_REGISTERED_FOR_THE_SOLN";

    /**
     * The three NO_CERT_..._HOK_TOKEN keys carry similar texts under distinct strings. Each lookup
     * matches only its own string.
     */
    @Description(title = "No certificate found to create HOK SAML token")
    public static final String NO_CERT_TO_CREATE_HOK_TOKEN = "NO_CERT_TO_CREATE_HOK_TOKEN";

    @Description(title = "No cert to form hok token")
    public static final String NO_CERT_TO_FORM_HOK_TOKEN = "NO_CERT_TO_FORM_HOK_TOKEN";

    @Description(title = "No Certificate found to issue HOK token")
    public static final String NO_CERT_TO_ISSUE_HOK_TOKEN = "NO_CERT_TO_ISSUE_HOK_TOKEN";

    @Description(title = "Operation not supported")
    public static final String OPERATION_NOT_SUPPORTED = "OPERATION_NOT_SUPPORTED";

    @Description(title = "Principal lookup failed")
    public static final String PRINCIPAL_LOOKUP_FAILED = "PRINCIPAL_LOOKUP_FAILED";

    @Description(title = "Protocol version not found")
    public static final String PROTOCOL_VERSION_NOT_FOUND = "PROTOCOL_VERSION_NOT_FOUND";

    @Description(title = "Pwd typ not supported")
    public static final String PWD_TYP_NOT_SUPPORTED = "PWD_TYP_NOT_SUPPORTED";

    /**
     * The renewal failures are split by cause: expired, non-renewable, not allowed, and the bearer
     * case above.
     */
    @Description(title = "Unable to renew expired token")
    public static final String RENEW_EXPIRED_TKN_FAILED = "RENEW_EXPIRED_TKN_FAILED";

    @Description(title = "Unable to renew non renewable token")
    public static final String RENEW_NON_RENEWABLE_TKN_FAILED = "RENEW_NON_RENEWABLE_TKN_FAILED";

    @Description(title = "Renew using given token is not allowed")
    public static final String RENEW_NOT_ALLOWED = "RENEW_NOT_ALLOWED";

    @Description(title = "Renew target not set")
    public static final String RENEW_TARGET_NOT_SET = "RENEW_TARGET_NOT_SET";

    @Description(title = "Issue binding cannot handle RenewTarget within RST")
    public static final String RENEW_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING = "RENEW_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING";

    @Description(title = "Renew target rst not supported validate binding")
    public static final String RENEW_TARGET_RST_NOT_SUPPORTED_VALIDATE_BINDING = "RENEW_TARGET_RST_NOT_SUPPORTED_VALIDATE_BINDING";

    @Description(title = "Request expired")
    public static final String REQUEST_EXPIRED = "REQUEST_EXPIRED";

    @Description(title = "Error while processing request")
    public static final String REQ_PROCESSING_ERROR = "REQ_PROCESSING_ERROR";

    @Description(title = "Request Signature Verification Failed")
    public static final String REQ_SIGN_VERIFICATION_FAILED = "REQ_SIGN_VERIFICATION_FAILED";

    /**
     * The key names retrieval, while the title names an invalid PKCS7 certificate collection.
     */
    @Description(title = "Invalid PKCS7 certificate collection in BST token")
    public static final String RETRIEVE_CERT_FROM_BST_FAILED = "RETRIEVE_CERT_FROM_BST_FAILED";

    @Description(title = "Rst context id missing")
    public static final String RST_CONTEXT_ID_MISSING = "RST_CONTEXT_ID_MISSING";

    @Description(title = "RST or RSTR element missing from the request")
    public static final String RST_OR_RSTR_ELEMENT_MISSING_IN_REQUEST = "RST_OR_RSTR_ELEMENT_MISSING_IN_REQUEST";

    @Description(title = "Saml bearer tkn auth not allowed")
    public static final String SAML_BEARER_TKN_AUTH_NOT_ALLOWED = "SAML_BEARER_TKN_AUTH_NOT_ALLOWED";

    @Description(title = "Saml token extraction failed")
    public static final String SAML_TOKEN_EXTRACTION_FAILED = "SAML_TOKEN_EXTRACTION_FAILED";

    @Description(title = "SAML token is not present in RST renew target")
    public static final String SAML_TOKEN_NOT_PRESENT_IN_RST_RT = "SAML_TOKEN_NOT_PRESENT_IN_RST_RT";

    @Description(title = "Security headers missing in soap header")
    public static final String SECURITY_HEADERS_MISSING_IN_SOAP_HEADER = "SECURITY_HEADERS_MISSING_IN_SOAP_HEADER";

    /**
     * SIGN_VALIDATION_FAIL, SIGN_VERIFICATION_ERROR, SIGN_VERIFICATION_FAILED and
     * REQ_SIGN_VERIFICATION_FAILED are four separate keys with their own texts.
     */
    @Description(title = "Sign validation fail")
    public static final String SIGN_VALIDATION_FAIL = "SIGN_VALIDATION_FAIL";

    @Description(title = "Error occurred while verifying signature of SAML token")
    public static final String SIGN_VERIFICATION_ERROR = "SIGN_VERIFICATION_ERROR";

    @Description(title = "Signature verification failed for the token")
    public static final String SIGN_VERIFICATION_FAILED = "SIGN_VERIFICATION_FAILED";

    @Description(title = "Authentication Failed")
    public static final String STS_AUTHENTICATION_FAILED = "STS_AUTHENTICATION_FAILED";

    /**
     * The NOT_INITIALIZED keys name which part of the token service was not ready: the service,
     * its policy, its generator or its validators.
     */
    @Description(title = "STS not initialized")
    public static final String STS_NOT_INITIALIZED = "STS_NOT_INITIALIZED";

    @Description(title = "STS policy not initialized")
    public static final String STS_POLICY_NOT_INITIALIZED = "STS_POLICY_NOT_INITIALIZED";

    @Description(title = "Sts tkn gen not initialized")
    public static final String STS_TKN_GEN_NOT_INITIALIZED = "STS_TKN_GEN_NOT_INITIALIZED";

    @Description(title = "Sts tkn validators not initialized")
    public static final String STS_TKN_VALIDATORS_NOT_INITIALIZED = "STS_TKN_VALIDATORS_NOT_INITIALIZED";

    @Description(title = "Subject Confirmation check has failed")
    public static final String SUBJECT_CONFIRMATION_CHECK_FAILED = "SUBJECT_CONFIRMATION_CHECK_FAILED";

    @Description(title = "Timestamp not found")
    public static final String TIMESTAMP_NOT_FOUND = "TIMESTAMP_NOT_FOUND";

    @Description(title = "Time format error")
    public static final String TIME_FORMAT_ERROR = "TIME_FORMAT_ERROR";

    /**
     * The title concerns delegating an expired token. TOKEN_HAS_EXPIRED below carries the general
     * expiry text.
     */
    @Description(title = "Unable to delegate expired token")
    public static final String TOKEN_EXPIRED = "TOKEN_EXPIRED";

    @Description(title = "Token has expired")
    public static final String TOKEN_HAS_EXPIRED = "TOKEN_HAS_EXPIRED";

    @Description(title = "Token is not delegatable")
    public static final String TOKEN_NOT_DELEGATABLE = "TOKEN_NOT_DELEGATABLE";

    @Description(title = "Token type not supported")
    public static final String TOKEN_TYPE_NOT_SUPPORTED = "TOKEN_TYPE_NOT_SUPPORTED";

    @Description(title = "Token value types not supported")
    public static final String TOKEN_VALUE_TYPES_NOT_SUPPORTED = "TOKEN_VALUE_TYPES_NOT_SUPPORTED";

    @Description(title = "Unable to extract token from renew target")
    public static final String UNABLE_TO_EXTRACT_TKN = "UNABLE_TO_EXTRACT_TKN";

    /**
     * The name and the string are both spelled UNKNWON_MSG_TYPE, and lookups match that exact
     * string.
     */
    @Description(title = "Unknwon msg type")
    public static final String UNKNWON_MSG_TYPE = "UNKNWON_MSG_TYPE";

    @Description(title = "Unrecognised msg type")
    public static final String UNRECOGNISED_MSG_TYPE = "UNRECOGNISED_MSG_TYPE";

    /**
     * The key says unspecified, while its default text speaks of an unexpected SOAP exception.
     */
    @Description(title = "Unexpected SOAP exception")
    public static final String UNSPECIFIED_ERROR = "UNSPECIFIED_ERROR";

    @Description(title = "Unsupported operation - cancel")
    public static final String UNSUPPORTED_OPERATION_CANCEL = "UNSUPPORTED_OPERATION_CANCEL";

    @Description(title = "An unsupported signature or encryption algorithm was used")
    public static final String UNSUPPORTED_SIGN_OR_ENCRYPTION_ALGO_USED = "UNSUPPORTED_SIGN_OR_ENCRYPTION_ALGO_USED";

    @Description(title = "UserNameToken not found for delegate")
    public static final String UNT_NOT_FOUND = "UNT_NOT_FOUND";

    @Description(title = "useKey Signature reference doesn't map to any signature")
    public static final String USEKEY_SIGNATURE_MAP_ERR = "USEKEY_SIGNATURE_MAP_ERR";

    @Description(title = "User Credentials are missing")
    public static final String USER_CREDENTIALS_MISSING = "USER_CREDENTIALS_MISSING";

    @Description(title = "Requesting user doesn't have sufficient privileges")
    public static final String USER_DOES_NOT_HAVE_SUFFICIENT_PRIVILEGE = "USER_DOES_NOT_HAVE_SUFFICIENT_PRIVILEGE";

    @Description(title = "Validate target not set")
    public static final String VALIDATE_TARGET_NOT_SET = "VALIDATE_TARGET_NOT_SET";

    @Description(title = "Issue binding cannot handle ValidateTarget within RST")
    public static final String VALIDATE_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING = "VALIDATE_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING";

    @Description(title = "Renew binding cannot handle ValidateTarget within RST")
    public static final String VALIDATE_TARGET_RST_NOT_SUPPORTED_RENEW_BINDING = "VALIDATE_TARGET_RST_NOT_SUPPORTED_RENEW_BINDING";
}
