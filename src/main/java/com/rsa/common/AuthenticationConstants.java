/*
 * Holds the string and int constants of the authentication flow: keys for values gathered in a
 * step, auth_state values, step identifiers, policy type names, self-service method names, session
 * actions and reason codes. It also holds session attribute keys used by the broker. Those keys
 * mostly share the AUTHN_BROKER_ prefix, but REQUESTED_QUESTIONS_IDS has none, and the
 * identity-source key's value leaves out PRINCIPAL. The class has only static members and a
 * private constructor. Several constants share one value, so equality tests cannot tell them
 * apart.
 */
package com.rsa.common;

public final class AuthenticationConstants implements IMSConstantsDefinition {

    private static final long serialVersionUID = 1L;
    public final static String LDAP_PASSWORD_METHOD = "LDAP_Password";

    public final static String RSA_PASSWORD_METHOD = "RSA_Password";

    public final static String ACE_PROXY_METHOD = "SecurID_Proxy";

    public final static String SECURITY_QUESTIONS_METHOD = "Security_Questions";

    /**
     * Same value as STEP_PRINCIPALID; likewise PASSWORD equals STEP_PASSWORD and PASSCODE equals
     * STEP_PASSCODE.
     */
    public final static String PRINCIPAL_ID = "AUTHENTICATIONSERVICE_PRINCIPALID";

    public final static String PASSWORD = "PASSWORD_CREDENTIAL";

    public final static String PASSCODE = "ACEPROXY_PASSCODE";

    /**
     * The trailing underscore is part of the value.
     */
    public final static String SECURITY_QUESTION = "SECURITY_QUESTION_";

    public final static String AUTHENTICATION_METHOD = "AUTHENTICATIONSERVICE_AUTHENTICATION_METHOD";

    public final static String SESSION_CHOICE = "AUTHENTICATIONSERVICE_SESSION_CHOICE";

    public final static String IDENTITY_SOURCE_CHOICE = "AUTHENTICATIONSERVICE_IDENTITY_SOURCE_CHOICE";

    public final static String AUTHENTICATION_STATE = "auth_state";

    public final static String AUTHENTICATED = "authenticated";

    public final static String INITIAL = "initial";

    public final static String CHOICE_NEEDED = "choice_needed";

    public final static String SESSION_CHOICE_NEEDED = "session_choice_needed";

    public final static String DISABLED = "disabled";

    public final static String LOCKED = "locked";

    public final static String FAILED = "failed";

    public final static String FAILED_POLICY_IN_PROGRESS = "failed_policy_in_progress";

    public final static String IN_PROGRESS = "in_progress";

    public final static String SECURITY_DOMAIN_CHOICE_NEEDED = "security_domain_choice_needed";

    public final static String IDENTITY_SOURCE_CHOICE_NEEDED = "identity_source_choice_needed";

    public final static String CUSTOM_RESOLUTION_NEEDED = "custom_resolution_needed";

    public final static String SECURITY_LEVEL = "security_level";

    public final static String SESSION_ID = "session_id";

    public final static String AUTO_REGISTRATION = "auto_registration";

    /**
     * Plain int codes rather than an enum, so any int passes type checks; only 1 and 2 are defined
     * here.
     */
    public static final int CANCEL_SESSION_ACTION = 1;

    public static final int REPLACE_SESSION_ACTION = 2;

    public final static String ACCESS_DENIED = "Access Denied";

    public final static String STEP_PRINCIPALID = "AUTHENTICATIONSERVICE_PRINCIPALID";

    public final static String STEP_METHOD_CHOICE = "AUTHENTICATIONSERVICE_METHOD_CHOICE";

    public final static String STEP_PASSWORD = "PASSWORD_CREDENTIAL";

    public final static String STEP_CHANGE_PASSWORD_SYSGEN = "IMSPASSWORD_CHANGE_PASSWORD_SYSGEN";

    public final static String STEP_CHANGE_PASSWORD_USER = "IMSPASSWORD_CHANGE_PASSWORD_USER";

    /**
     * Unlike the principal, password and passcode pairs, this value differs from SESSION_CHOICE,
     * just as STEP_IDENTITY_SOURCE_CHOICE differs from IDENTITY_SOURCE_CHOICE.
     */
    public final static String STEP_SESSION_CHOICE = "AUTHENTICATIONSERVICE_STEP_SESSION_CHOICE";

    public final static String STEP_IDENTITY_SOURCE_CHOICE = "AUTHENTICATIONSERVICE_STEP_IDENTITY_SOURCE_CHOICE";

    public final static String STEP_CUSTOM_RESOLUTION = "AUTHENTICATIONSERVICE_STEP_CUSTOM_RESOLUTION";

    public final static String STEP_PASSCODE = "ACEPROXY_PASSCODE";

    public final static String STEP_NEW_PIN_USER = "ACEPROXY_NEW_PIN_USER";

    public final static String STEP_NEW_PIN_SYSGEN = "ACEPROXY_NEW_PIN_SYSGEN";

    public final static String STEP_NEXT_TOKEN_CODE = "ACEPROXY_NEXT_TOKEN_CODE";

    public final static String STEP_NEW_PIN_CHOICE = "ACEPROXY_NEW_PIN_CHOICE";

    public final static String STEP_QUESTIONS = "SECURITY_QUESTIONS";

    public final static String AUTHENTICATION_POLICY_TYPE = "AuthenticationPolicy";

    public final static String LOCKOUT_POLICY_TYPE = "LockoutPolicy";

    public final static String STS_POLICY_TYPE = "STSPolicy";

    public final static String RBA_POLICY_TYPE = "RBAPolicy";

    /**
     * The value is "SelfServicePolicy", with no trace of the word emergency.
     */
    public final static String EMERGENCY_POLICY_TYPE = "SelfServicePolicy";

    public final static String PASSWORD_POLICY_TYPE = "PasswordPolicy";

    public final static String QUESTIONS_POLICY_TYPE = "QuestionsPolicy";

    public final static String EMERGENCY_POLICY_METHOD_SECURITY_QUESTIONS = "Security Questions";

    public final static String EMERGENCY_POLICY_METHOD_PASSWORD = "Password";

    public final static String EMERGENCY_POLICY_METHOD_NONE = "None";

    /**
     * With the constructor private and nothing in the class calling it, the class serves only
     * through its static members.
     */
    private AuthenticationConstants()
    {
        // constructor - never called
    }

    /**
     * Message reason codes
     */
    public static final class MessageReason
    {
        /**
         * Reason codes are plain ints; only 6 and 7 are defined, so callers cannot count on a
         * range starting at zero or one.
         */
        public static final int FAILURE = 6;
        public static final int INFORMATIONAL = 7;
        
        private MessageReason() { /* constants only */ }
    }
    
    // Properties from Session object that Broker code needs to access.

    // Boolean indicating whether the particular Session is for the Broker or not
    public static final String SESSION_ATTR_BROKER_STATE = "AUTHN_BROKER_BROKER_STATE";

    // Authentication method status after an authentication attempt
    public static final String SESSION_ATTR_METHOD_STATE = "AUTHN_BROKER_METHOD_STATE";

    // Authentication method id passed back from calling this method
    public static final String SESSION_ATTR_METHOD_ID = "AUTHN_BROKER_METHOD_ID";

    // Primary identifier of the validated principal
    public static final String VALIDATED_PRINCIPAL_GUID = "AUTHN_BROKER_VALIDATED_PRINCIPAL_GUID";

    // userid that was validated
    public static final String VALIDATED_PRINCIPAL_ID = "AUTHN_BROKER_VALIDATED_PRINCIPAL_ID";

    // name for the identity source the userid resides in
    public static final String VALIDATED_PRINCIPAL_IDTY_SRC = "AUTHN_BROKER_VALIDATED_IDTY_SRC";

    // first name of validated principal
    public static final String VALIDATED_PRINCIPAL_FNAME = "AUTHN_BROKER_VALIDATED_PRINCIPAL_FNAME";

    // last name of validated principal
    public static final String VALIDATED_PRINCIPAL_LNAME = "AUTHN_BROKER_VALIDATED_PRINCIPAL_LNAME";

    // security domain of validated principal
    public static final String VALIDATED_PRINCIPAL_SEC_DOM = "AUTHN_BROKER_VALIDATED_PRINCIPAL_SEC_DOM";

    // Question ids corresponding to those cleartext questions returned back to the Broker client
    public static final String REQUESTED_QUESTIONS_IDS = "REQUESTED_QUESTIONS_IDS";
}
