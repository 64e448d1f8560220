/*
 * Declares the reasons an STS audit entry can record for a failed token request. Each reason is a
 * shared ReasonKey constant whose string key repeats its field name, with a @Description title as
 * readable text. The constants are created once when the class loads. The protected constructor
 * lets subclasses add reasons, but this class offers no public way to create them.
 */
package com.rsa.riat.core;

import com.rsa.common.Description;
import com.rsa.ims.logging.auditsys.ReasonKey;

public class STSReasonKey extends ReasonKey
{

    private static final long serialVersionUID = -8550363266684727626L;


    @Description(title = "Invalid URI for token type")
    public static final STSReasonKey INVALID_URI_FOR_TOKEN_TYPE = new STSReasonKey("INVALID_URI_FOR_TOKEN_TYPE");

    @Description(title = "Renew target not set")
    public static final STSReasonKey RENEW_TARGET_NOT_SET = new STSReasonKey("RENEW_TARGET_NOT_SET");

    @Description(title = "Unable to extract token from renew target")
    public static final STSReasonKey UNABLE_TO_EXTRACT_TKN = new STSReasonKey("UNABLE_TO_EXTRACT_TKN");

    @Description(title = "Token is not of valid type")
    public static final STSReasonKey INVALID_TOKEN_TYPE = new STSReasonKey("INVALID_TOKEN_TYPE");

    /**
     * Delegation failures are split into several keys by cause, such as missing Name ID, missing
     * UserName token, impersonation, privileges, expiry or a non-delegatable token. Pick the
     * narrowest one so audit entries stay distinguishable.
     */
    @Description(title = "One or more delegate(s) no longer valid")
    public static final STSReasonKey ONE_OR_MORE_DELEGATE_NOT_VALID = new STSReasonKey(
                                                                                       "ONE_OR_MORE_DELEGATE_NOT_VALID");

    @Description(title = "Certificate is Invalid")
    public static final STSReasonKey CERTIFICATE_IS_INVALID = new STSReasonKey("CERTIFICATE_IS_INVALID");

    /**
     * Signature failures have four separate keys: this one, SIGN_VERIFICATION_ERROR,
     * SIGN_VERIFICATION_FAILED and REQ_SIGN_VERIFICATION_FAILED. Only their titles tell them
     * apart, as SAML token error, token failure and request failure.
     */
    @Description(title = "Signature validation failed")
    public static final STSReasonKey SIGNATURE_VALIDATION_FAILED = new STSReasonKey("SIGNATURE_VALIDATION_FAILED");

    @Description(title = "useKey Signature reference doesn't map to any signature")
    public static final STSReasonKey USEKEY_SIGNATURE_MAP_ERR = new STSReasonKey("USEKEY_SIGNATURE_MAP_ERR");

    /**
     * This key and the ValidateTarget one below name RST elements refused by the issue binding.
     * The renew binding has its own pair further down, so the key records which binding rejected
     * the request.
     */
    @Description(title = "Issue binding cannot handle RenewTarget within RST")
    public static final STSReasonKey RENEW_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING = new STSReasonKey(
                                                                                                     "RENEW_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING");

    @Description(title = "Authentication Failed")
    public static final STSReasonKey STS_AUTHENTICATION_FAILED = new STSReasonKey("STS_AUTHENTICATION_FAILED");

    @Description(title = "Issue binding cannot handle ValidateTarget within RST")
    public static final STSReasonKey VALIDATE_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING = new STSReasonKey(
                                                                                                          "VALIDATE_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING");

    @Description(title = "Insufficient privilege to get delegatable token")
    public static final STSReasonKey INSUFFICIENT_PRIVILEGE_FOR_DELEGATABLE_TKN = new STSReasonKey(
                                                                                                      "INSUFFICIENT_PRIVILEGE_FOR_DELEGATABLE_TKN");

    @Description(title = "UserNameToken not found for delegate")
    public static final STSReasonKey UNT_NOT_FOUND = new STSReasonKey("UNT_NOT_FOUND");

    @Description(title = "Delegate Name ID is missing")
    public static final STSReasonKey DELEGATE_NAME_ID_MISSING = new STSReasonKey("DELEGATE_NAME_ID_MISSING");

    @Description(title = "Delegate is invalid")
    public static final STSReasonKey INVALID_DELEGATE = new STSReasonKey("INVALID_DELEGATE");

    /**
     * NO_CERT_TO_ISSUE_HOK_TOKEN further down is a separate key with a similar title, so filtering
     * on one will not match the other.
     */
    @Description(title = "No certificate found to create HOK SAML token")
    public static final STSReasonKey NO_CERT_TO_CREATE_HOK_TOKEN = new STSReasonKey("NO_CERT_TO_CREATE_HOK_TOKEN");

    @Description(title = "Delegated request seems to be Impersonated")
    public static final STSReasonKey DELEGATE_IS_IMPERSONATED = new STSReasonKey("DELEGATE_IS_IMPERSONATED");

    @Description(title = "Delegate has insufficient privileges")
    public static final STSReasonKey DELEGATE_HAS_INSUFFICIENT_PRIVILEGED = new STSReasonKey(
                                                                                             "DELEGATE_HAS_INSUFFICIENT_PRIVILEGED");

    @Description(title = "Non delegatable token can't be delegated")
    public static final STSReasonKey NON_DELEGATABLE_ERROR = new STSReasonKey("NON_DELEGATABLE_ERROR");

    @Description(title = "Token is not delegatable")
    public static final STSReasonKey TOKEN_NOT_DELEGATABLE = new STSReasonKey("TOKEN_NOT_DELEGATABLE");

    /**
     * Its title concerns delegation; expired tokens at renewal are reported with
     * RENEW_EXPIRED_TKN_FAILED instead.
     */
    @Description(title = "Unable to delegate expired token")
    public static final STSReasonKey TOKEN_EXPIRED = new STSReasonKey("TOKEN_EXPIRED");

    @Description(title = "Error occurred while verifying signature of SAML token")
    public static final STSReasonKey SIGN_VERIFICATION_ERROR = new STSReasonKey("SIGN_VERIFICATION_ERROR");

    @Description(title = "Requesting user doesn't have sufficient privileges")
    public static final STSReasonKey USER_DOES_NOT_HAVE_SUFFICIENT_PRIVILEGE = new STSReasonKey(
                                                                                                  "USER_DOES_NOT_HAVE_SUFFICIENT_PRIVILEGE");

    @Description(title = "Signature verification failed for the token")
    public static final STSReasonKey SIGN_VERIFICATION_FAILED = new STSReasonKey("SIGN_VERIFICATION_FAILED");

    @Description(title = "SAML token is not present in RST renew target")
    public static final STSReasonKey SAML_TOKEN_NOT_PRESENT_IN_RST_RT = new STSReasonKey(
                                                                                            "SAML_TOKEN_NOT_PRESENT_IN_RST_RT");

    @Description(title = "Renew binding does not support DelegateTo within RST")
    public static final STSReasonKey DELEGATE_TO_RST_NOT_SUPPORTED_RENEW_BINDING = new STSReasonKey(
                                                                                                      "DELEGATE_TO_RST_NOT_SUPPORTED_RENEW_BINDING");

    @Description(title = "Renew binding cannot handle ValidateTarget within RST")
    public static final STSReasonKey VALIDATE_TARGET_RST_NOT_SUPPORTED_RENEW_BINDING = new STSReasonKey(
                                                                                                          "VALIDATE_TARGET_RST_NOT_SUPPORTED_RENEW_BINDING");

    /**
     * This key and the renew keys after it separate a general refusal from refusals for expired,
     * non-renewable or bearer tokens and a failed subject confirmation check.
     */
    @Description(title = "Renew using given token is not allowed")
    public static final STSReasonKey RENEW_NOT_ALLOWED = new STSReasonKey("RENEW_NOT_ALLOWED");

    @Description(title = "Unable to renew expired token")
    public static final STSReasonKey RENEW_EXPIRED_TKN_FAILED = new STSReasonKey("RENEW_EXPIRED_TKN_FAILED");

    @Description(title = "Unable to renew non renewable token")
    public static final STSReasonKey RENEW_NON_RENEWABLE_TKN_FAILED = new STSReasonKey("RENEW_NON_RENEWABLE_TKN_FAILED");

    @Description(title = "Subject Confirmation check has failed")
    public static final STSReasonKey SUBJECT_CONFIRMATION_CHECK_FAILED = new STSReasonKey(
                                                                                             "SUBJECT_CONFIRMATION_CHECK_FAILED");

    @Description(title = "Renewal of bearer token is not allowed")
    public static final STSReasonKey BEARER_TKN_RENEWAL_FAILED = new STSReasonKey("BEARER_TKN_RENEWAL_FAILED");

    @Description(title = "Request Signature Verification Failed")
    public static final STSReasonKey REQ_SIGN_VERIFICATION_FAILED = new STSReasonKey("REQ_SIGN_VERIFICATION_FAILED");

    @Description(title = "No Certificate found to issue HOK token")
    public static final STSReasonKey NO_CERT_TO_ISSUE_HOK_TOKEN = new STSReasonKey("NO_CERT_TO_ISSUE_HOK_TOKEN");

    /**
     * Covers a UserName token in DelegateTo that carries a password, unlike UNT_NOT_FOUND, which
     * covers that token being absent.
     */
    @Description(title = "Password present in the UserName token present in DelegateTo")
    public static final STSReasonKey DELEGATE_TO_PWD_PRESENT = new STSReasonKey("DELEGATE_TO_PWD_PRESENT");

    /**
     * constructor
     *
     * @param key
     */
    protected STSReasonKey(String key)
    {
        // Passes the key unchanged to ReasonKey; every constant here uses its own field name as
        // that key.
        super(key);
    }

}
