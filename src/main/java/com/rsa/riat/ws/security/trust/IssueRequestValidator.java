/*
 * Checks the fields of a WS-Trust issue request and the requester's rights, and remediates key
 * type and lifetime. validate runs the inherited key type, created and expires checks, matches the
 * UseKey signature, requires AuthnInfo, rejects renew and validate targets, verifies the expiry
 * and signature of a presented SAML 2.0 token, and for delegatable requests checks the
 * CreateDelegable attribute. remediate adjusts the key type, requires AuthnInfo and replaces the
 * lifetime when the client's request calls for it. DelegateRequestValidator extends both methods
 * and calls them through super.
 */
package com.rsa.riat.ws.security.trust;

import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.riat.core.STSAuthnActionKey;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.STSReasonKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.ws.security.saml2.SAMLSignatureEngine;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.elements.Lifetime;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Conditions;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Element;

/*
 * 
 * Check/validate all the fields in the Issue RST request and the permissions of the requesting principal.
 * 
 */
public class IssueRequestValidator extends RequestValidator {

    /**
     * Verifies the signature of SAML assertions presented as authentication tokens; Spring must
     * inject it.
     */
    @Autowired(required = true)
    private SAMLSignatureEngine samlSignatureEngine;

    public IssueRequestValidator() {
        super();
    }

    /*
     * 
     * Contains all the validations of the elements in the Issue RST request
     */
    public void validate(TokenContext context) throws WSTrustException, WSSESecurityException {

        // The three inherited field checks run before AuthnInfo is examined, so a malformed
        // request fails even when no credentials are present.
        this.validateKeyType(context);

        this.validateCreated(context);

        this.logger.log(Level.VERBOSE, "Validating expires time");
        this.validateExpires(context);
        // A UseKey signature must name the request's own signature id. When there is no UseKey
        // signature this check is skipped, and when the signature id is null any UseKey signature
        // fails.
        if (context.getUseKeySig() != null && !context.getUseKeySig().equals(context.getSignatureID())) {
            final String message = "useKey Signature reference doesn't map to any signature";
            logger.log(Level.ERROR, message);
            this.auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.USEKEY_SIGNATURE_MAP_ERR, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(message, STSMessageKey.USEKEY_SIGNATURE_MAP_ERR, "RequestFailed");
        }

        AuthnInfo authenticationInfo = context.getAuthenticationInfo();

        // Missing credentials are logged but not audited, and fault code InvalidRequest is used.
        if (authenticationInfo == null) {
            final String message = "User Credentials are missing";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message, STSMessageKey.USER_CREDENTIALS_MISSING, "InvalidRequest");
        }
        this.logger.log(Level.VERBOSE, "Checking for unsupported fields in RST for issue binding");

        if (context.getRenewTarget() != null) {
            final String message = "Issue binding cannot handle RenewTarget within RST";
            this.logger.log(Level.ERROR, message);
            this.auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.RENEW_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING, this.formUserDetailsForAudit(context),
                    null, null, new String[] {});
            throw new WSTrustException(message, STSMessageKey.RENEW_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING, "InvalidRequest");
        }

        if (context.getValidateTarget() != null) {
            final String message = "Issue binding cannot handle ValidateTarget within RST";
            this.logger.log(Level.ERROR, message);
            this.auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.VALIDATE_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING, this.formUserDetailsForAudit(
                    context), null, null, new String[] {});
            throw new WSTrustException(message, STSMessageKey.VALIDATE_TARGET_RST_NOT_SUPPORTED_ISSUE_BINDING, "InvalidRequest");
        }

        Token token = authenticationInfo.getToken();
        // Only SAML 2.0 assertion tokens are checked for expiry and signature here, and other
        // token types pass through unchanged.
        if (token != null && token.getType().equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
            validateSAMLToken(token, context);
        }

        // Check the 'CreateDelegable' permission if a delegable token is requested.
        checkCreateDelegablePermission(context);
    }

    // Returns the actual value of CreateDelegable permission.
    // If the permission is not set for a user then it is considered as
    // true (default value).
    private boolean checkCreateDelegablePermissionForPrincipal(Principal requestingPrincipal) throws WSTrustException {

        // The first attribute named CreateDelegable decides, and break ignores any later
        // duplicates. If there are no attributes, no attribute with that name, or the value is
        // null, the default of true is kept. The value must be a Boolean for the cast to succeed.
        Attribute[] attributes = requestingPrincipal.getAttributes();

        // Mark the DefaultValue as "true".
        boolean createDelegatable = true;

        if (attributes != null) {
            for (Attribute attr : attributes) {

                String name = attr.getName();
                if ("CreateDelegable".equals(name)) {
                    Boolean value = (Boolean) attr.getValue();
                    if (value != null) {
                        createDelegatable = value;
                    }
                    break;
                }
            }
        }

        return createDelegatable;
    }

    // Checks for 'CreateDelegable' permission if the requested token is requested to be delegable one.
    private void checkCreateDelegablePermission(TokenContext context) throws WSTrustException {

        Principal requestingPrincipal;
        // Requests for a non-delegatable token skip this check entirely.
        if (context.isDelegatable()) {
            AuthnInfo authenticationInfo = context.getAuthenticationInfo();
            Token authToken = authenticationInfo.getToken();

            // In case of 'Issue' scenario
            requestingPrincipal = authenticationInfo.getOpaque();
            // When the presented SAML token is itself a delegated one, the subject-confirmation
            // principal (the actor) replaces the subject as the principal whose permission counts.
            if (authToken != null && authToken.getType().equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
                RSAGenericToken token = (RSAGenericToken) authToken;
                if (token.isSAMLTokenDelegated()) {
                    requestingPrincipal = authenticationInfo.getSubjectConfirmationPrincipal();
                }
            }

            // This block handles the situation where requestingPrincipal is null.
            if (requestingPrincipal == null) {
                // Reached when the chosen principal, subject or actor, is absent. This is reported
                // as an authentication failure rather than a permission failure.
                this.auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.STS_AUTHENTICATION_FAILED, this.formUserDetailsForAudit(context), null,
                        null, new String[] {});
                throw new WSTrustException("Authentication Failed", STSMessageKey.STS_AUTHENTICATION_FAILED, "FailedAuthentication");
            }

            // An explicit false on CreateDelegable is the only value that denies, with fault code
            // RequestFailed.
            boolean createDelegatable = checkCreateDelegablePermissionForPrincipal(requestingPrincipal);
            if (!createDelegatable) {
                final String message = "Insufficient privilege to get delegatable token";
                logger.log(Level.ERROR, message);
                this.auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.INSUFFICIENT_PRIVILEGE_FOR_DELEGATABLE_TKN, this.formUserDetailsForAudit(
                        context), null, null, new String[] {});
                throw new WSTrustException(message, STSMessageKey.INSUFFICIENT_PRIVILEGE_FOR_DELEGATABLE_TKN, "RequestFailed");
            }
        }
    }

    /*
     * Checks that the SAML token has not expired and that its signature is valid.
     */
    private void validateSAMLToken(Token token, TokenContext context) throws WSTrustException, WSSESecurityException {

        Assertion assertion = (Assertion) ((RSAGenericToken) token).getSamlAssertion();

        Conditions conditions = assertion.getConditions();
        DateTime endLifetime = conditions.getNotOnOrAfter();
        // The tolerance factor is added in milliseconds to NotOnOrAfter. For example, with a
        // tolerance of 60000 a token is still accepted until one minute after its stated end.
        DateTime toleranceAdjustedEndLifetime = new DateTime(endLifetime.getMillis() + this.stsConfig.getToleranceFactor());

        // isAfterNow is false when the adjusted end equals the current instant, so the end itself
        // already counts as expired.
        if (!toleranceAdjustedEndLifetime.isAfterNow()) {
            final String msg = "SAML token is expired";
            this.auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.TOKEN_EXPIRED, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSTrustException(msg, STSMessageKey.TOKEN_EXPIRED, "RequestFailed");
        }

        try {
            // Verification works on the token's raw DOM element rather than on the parsed
            // Assertion used for the expiry check.
            boolean result = this.samlSignatureEngine.verifyAssertionSignature((Element) token.getTokenValue());
            if (!result) {
                final String msg = "Signature verification failed for the token";
                logger.log(Level.ERROR, msg);
                this.auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.SIGN_VERIFICATION_FAILED, this.formUserDetailsForAudit(context), null,
                        null, new String[] {});
                throw new WSSESecurityException(msg, STSMessageKey.SIGN_VERIFICATION_FAILED, "FailedCheck");
            }
        } catch (Exception ex) {
            final String message = "Error occurred while verifying signature of SAML token";
            logger.log(Level.ERROR, message, ex);
            this.auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL, STSReasonKey.SIGN_VERIFICATION_ERROR, this.formUserDetailsForAudit(context), null, null,
                    new String[] {});
            throw new WSSESecurityException(message, STSMessageKey.SIGN_VERIFICATION_ERROR, "FailedCheck", ex);
        }

    }

    /**
     * The key type is remediated before the credential check, so that step also runs on requests
     * that then fail for missing credentials.
     */
    public void remediate(TokenContext context) throws WSTrustException {
        this.remediateKeyType(context);

        // Check for UserCredentials
        AuthnInfo authnInfo = context.getAuthenticationInfo();
        if (authnInfo == null) {
            // Unlike validate, this exception carries no fault code string and writes no audit
            // event.
            throw new WSTrustException("User Credentials are missing", STSMessageKey.USER_CREDENTIALS_MISSING);
        }

        // Check the Lifetime requested. Remediate if needed
        Lifetime lifetime = this.remediateLifetimeByClient(context);
        // When the lifetime remediation returns null, the context keeps whatever lifetime it
        // already had.
        if (lifetime != null) {
            context.setLifetime(lifetime);
        }

    }
}
